/*
 * Holds an offer's terms, with amounts, rates and the creation time kept as strings, and
 * quantity_available possibly null.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminOfferDto(
    val id: Long,
    val currency: String,
    val order_amount: String,
    val income_rate: String,
    val income_amount: String,
    val payout_target: String,
    val quantity_available: Int?,
    val is_active: Boolean,
    val pay_in_upi_id: String,
    val created_at: String,
)
