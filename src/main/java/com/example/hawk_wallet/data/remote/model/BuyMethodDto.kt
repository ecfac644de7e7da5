/*
 * Describes a stored buy method: a UPI ID linked to a provider given by flat id, code and name.
 */
package com.example.hawk_wallet.data.remote.model

data class BuyMethodDto(
    val id: Long,
    val provider: Long,
    val provider_code: String,
    val provider_name: String,
    val label: String,
    val upi_id: String,
    val is_default: Boolean,
    val is_active: Boolean,
    val created_at: String,
    val updated_at: String,
)
