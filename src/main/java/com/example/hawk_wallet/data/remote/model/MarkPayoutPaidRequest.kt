/*
 * Holds a utr string with an idempotency key; both are required and non-null.
 */
package com.example.hawk_wallet.data.remote.model

data class MarkPayoutPaidRequest(
    val utr: String,
    val idempotency_key: String,
)
