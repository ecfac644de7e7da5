/*
 * Holds one offer; money and rate values stay strings, and valid_to may be null.
 */
package com.example.hawk_wallet.data.remote.model

data class OfferDto(
    val id: Long,
    val currency: String,
    val order_amount: String,
    val income_rate: String,
    val income_amount: String,
    val payout_target: String,
    val valid_to: String?,
)
