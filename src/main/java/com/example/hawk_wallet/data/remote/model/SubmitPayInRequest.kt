/*
 * Bundles the UTR, idempotency key, intent token and buy method id for submitting a pay-in.
 */
package com.example.hawk_wallet.data.remote.model

data class SubmitPayInRequest(
    val utr: String,
    val idempotency_key: String,
    val intent_token: String,
    val buy_method_id: Long,
)
