/*
 * Immutable state for one admin order screen: the loaded order plus separate input, error and busy
 * fields for the pay-in review, payout and QR flows, with derived checks.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.ui.model.AdminOrderUiModel
import com.example.hawk_wallet.ui.model.AdminPayoutUiModel
import com.example.hawk_wallet.ui.model.PayInStatus

data class AdminOrderDetailsUiState(
    val order: AdminOrderUiModel? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val reviewDialog: PayInReviewDialog? = null,
    val rejectionReason: String = "",
    val rejectionReasonError: String? = null,
    val isReviewing: Boolean = false,
    val reviewError: String? = null,
    val message: String? = null,
    val payoutDialog: PayoutDialog? = null,
    val payoutAmount: String = "",
    val payoutAmountError: String? = null,
    val payoutUtr: String = "",
    val payoutUtrError: String? = null,
    val cancellationReason: String = "",
    val cancellationReasonError: String? = null,
    val isPayoutSubmitting: Boolean = false,
    val payoutError: String? = null,
    val qrImage: ByteArray? = null,
    val isQrLoading: Boolean = false,
    val qrError: String? = null
) {
    val canReview: Boolean
        get() = order?.latestPayIn?.status == PayInStatus.UNDER_REVIEW

    /**
     * True only for a payable status and a positive remaining amount; " 250.00 " trims and parses
     * to 250.00, while null, "0", "-5" or unparseable text count as zero.
     */
    val canCreatePayout: Boolean
        get() = order != null &&
            order.status in PAYABLE_ORDER_STATUSES &&
            (order.remainingToCommit?.trim()?.toBigDecimalOrNull()?.signum() ?: 0) > 0

    /**
     * Null when no order is loaded or no payout has this id; if ids repeat, the first match wins.
     */
    fun payout(id: Long): AdminPayoutUiModel? = order?.payouts?.firstOrNull { it.id == id }
}
