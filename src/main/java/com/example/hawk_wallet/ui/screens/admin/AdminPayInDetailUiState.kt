/*
 * Holds the state of one pay-in's detail screen and its review flow: the loaded row, loading and
 * error state, the review dialog, and the rejection-reason input with its error.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.ui.model.PayInStatus

/**
 * With every default, this is the state before loading, and canReview stays false until a payIn is
 * present.
 */
public data class AdminPayInDetailUiState(
    val payIn: AdminPayInRowUi? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val reviewDialog: PayInReviewDialog? = null,
    val rejectionReason: String = "",
    val rejectionReasonError: String? = null,
    val isReviewing: Boolean = false,
    val reviewError: String? = null,
    val message: String? = null,
) {
    // Review actions apply only to pay-ins still under review.
    public val canReview: Boolean get() = payIn?.status == PayInStatus.UNDER_REVIEW
}
