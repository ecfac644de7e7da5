/*
 * A payout method with its provider flattened into id, code and name fields, plus UPI id and
 * flags.
 */
package com.example.hawk_wallet.data.remote.model

data class PayoutMethodDto(
    val id: Long,
    val provider: Long,
    val provider_code: String,
    val provider_name: String,
    val label: String,
    val upi_id: String,
    val is_default: Boolean,
    val is_active: Boolean,
    val created_at: String,
    val updated_at: String
)
