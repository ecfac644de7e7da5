/*
 * Claims an offer by id, naming a payout method and an idempotency key.
 */
package com.example.hawk_wallet.data.remote.model

data class ClaimOrderRequest(
    val offer_id: Long,
    val idempotency_key: String,
    val payout_method_id: Long
)
