/*
 * Pairs a payout amount, kept as a string, with an idempotency key.
 */
package com.example.hawk_wallet.data.remote.model

data class CreatePayoutRequest(
    val amount: String,
    val idempotency_key: String
)
