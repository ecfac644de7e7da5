/*
 * Describes one payout method tied to an order, with provider code, name, label and UPI ID.
 */
package com.example.hawk_wallet.data.remote.model

data class OrderPayoutMethodDto(val id: Long, val provider_code: String, val provider_name: String, val label: String, val upi_id: String)
