/*
 * Holds one order as an admin sees it, covering the member, amounts, income, payout totals and
 * lifecycle times, with money, rates and timestamps kept as strings.
 */
package com.example.hawk_wallet.data.remote.model

/**
 * The time fields expires_at, activated_at and completed_at are nullable, and the last five fields
 * default to null when missing.
 */
data class AdminOrderDto(
    val id: Long,
    val reference: String,
    val status: String,
    val currency: String,
    val member: AdminOrderMemberDto,
    val order_amount: String,
    val income_rate: String,
    val income_amount: String,
    val payout_target: String,
    val payout_committed_total: String,
    val payout_paid_total: String,
    val claimed_at: String,
    val expires_at: String?,
    val activated_at: String?,
    val completed_at: String?,
    val created_at: String,
    val updated_at: String,
    val pay_in_upi_id: String? = null,
    val payout_method: OrderPayoutMethodDto? = null,
    val latest_pay_in: AdminPayInDto? = null,
    val remaining_to_commit: String? = null,
    val payouts: List<AdminPayoutDto>? = null
)
