/*
 * Holds one order with its payout method and an optional latest pay-in that defaults to null.
 * Amounts stay strings, and expires_at, activated_at and completed_at may be null.
 */
package com.example.hawk_wallet.data.remote.model

data class OrderDto(
    val id: Long,
    val reference: String,
    val status: String,
    val currency: String,
    val order_amount: String,
    val income_rate: String,
    val income_amount: String,
    val payout_target: String,
    val payout_method: OrderPayoutMethodDto,
    val claimed_at: String,
    val expires_at: String?,
    val activated_at: String?,
    val completed_at: String?,
    val created_at: String,
    val updated_at: String,
    val latest_pay_in: MemberPayInDto? = null,
)
