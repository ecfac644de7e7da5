/*
 * Immutable state for the admin payout detail screen: the loaded payout, load and submit flags,
 * dialog choice, UTR and cancellation-reason inputs with their errors, QR image status, and a
 * message.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.ui.model.PayoutStatus

data class AdminPayoutDetailUiState(
    val payout: AdminPayoutRowUi? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val dialog: PayoutDetailDialog? = null,
    val utr: String = "",
    val utrError: String? = null,
    val cancellationReason: String = "",
    val cancellationReasonError: String? = null,
    val isSubmitting: Boolean = false,
    val actionError: String? = null,
    val qrImage: ByteArray? = null,
    val isQrLoading: Boolean = false,
    val qrError: String? = null,
    val message: String? = null,
) {
    /**
     * Derived on each read, so it tracks the current payout; a null payout counts as not pending.
     */
    val isPending: Boolean get() = payout?.status == PayoutStatus.PENDING
}
