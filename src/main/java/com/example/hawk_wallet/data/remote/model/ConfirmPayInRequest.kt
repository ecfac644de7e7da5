/*
 * Confirms a pay-in, carrying only an idempotency key.
 */
package com.example.hawk_wallet.data.remote.model

data class ConfirmPayInRequest(
    val idempotency_key: String
)
