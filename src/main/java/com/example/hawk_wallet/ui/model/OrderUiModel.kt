/*
 * Display-ready order state: amounts, rate and timestamps arrive as preformatted strings, and
 * expiresAt, activatedAt and completedAt may be null.
 */
package com.example.hawk_wallet.ui.model

/**
 * latestPayIn defaults to null when no pay-in summary is passed.
 */
data class OrderUiModel(
    val id: Long,
    val reference: String,
    val status: OrderStatus,
    val orderAmount: String,
    val incomeRate: String,
    val incomeAmount: String,
    val payoutTarget: String,
    val payoutMethod: OrderPayoutMethodUiModel,
    val claimedAt: String,
    val expiresAt: String?,
    val activatedAt: String?,
    val completedAt: String?,
    val latestPayIn: PayInSummaryUiModel? = null,
)
