/*
 * Holds one buy method's id, provider code and name, label and UPI ID.
 */
package com.example.hawk_wallet.data.remote.model

data class BuyMethodSummaryDto(
    val id: Long,
    val provider_code: String,
    val provider_name: String,
    val label: String,
    val upi_id: String
)
