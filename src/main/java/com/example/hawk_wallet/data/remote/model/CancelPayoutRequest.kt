/*
 * Carries a cancellation reason and idempotency key to cancel a payout.
 */
package com.example.hawk_wallet.data.remote.model

data class CancelPayoutRequest(
    val cancellation_reason: String,
    val idempotency_key: String
)
