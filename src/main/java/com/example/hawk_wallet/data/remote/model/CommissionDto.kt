/*
 * Describes one commission entry; amount, rate and base amount are strings, so callers parse them
 * before arithmetic.
 */
package com.example.hawk_wallet.data.remote.model

data class CommissionDto(
    val id: Long,
    val amount: String,
    val level: Int,
    val rate: String,
    val base_amount: String,
    val source_name: String,
    val source_mobile_number_masked: String,
    val payin_id: Long,
    val order_reference: String,
    val created_at: String
)
