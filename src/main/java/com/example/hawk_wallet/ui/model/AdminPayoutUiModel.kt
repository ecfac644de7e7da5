/*
 * Immutable payout record whose amount and times are strings; paidBy and paidAt may be null, but
 * destination is always required.
 */
package com.example.hawk_wallet.ui.model

data class AdminPayoutUiModel(
    val id: Long,
    val amount: String,
    val status: PayoutStatus,
    val utr: String,
    val createdBy: Long,
    val paidBy: Long?,
    val createdAt: String,
    val paidAt: String?,
    val destination: OrderPayoutMethodUiModel,
    val cancellationReason: String,
)
