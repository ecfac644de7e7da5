/*
 * Summarises one submitted pay-in: its parsed status plus amount, utr, rejectionReason and
 * submittedAt as strings.
 */
package com.example.hawk_wallet.ui.model

data class PayInSummaryUiModel(
    val status: PayInStatus,
    val amount: String,
    val utr: String,
    val rejectionReason: String,
    val submittedAt: String,
)
