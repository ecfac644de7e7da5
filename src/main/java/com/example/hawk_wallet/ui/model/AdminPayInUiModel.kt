/*
 * Immutable pay-in record whose amount and times are strings; reviewedAt and paidFrom may be null,
 * and paidFrom defaults to null.
 */
package com.example.hawk_wallet.ui.model

data class AdminPayInUiModel(
    val id: Long,
    val status: PayInStatus,
    val amount: String,
    val utr: String,
    val rejectionReason: String,
    val submittedAt: String,
    val reviewedAt: String?,
    val paidFrom: BuyMethodSummaryUiModel? = null,
)
