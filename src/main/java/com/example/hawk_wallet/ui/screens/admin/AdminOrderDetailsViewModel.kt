package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.model.AdminPayInUiModel
import com.example.hawk_wallet.ui.model.PayoutStatus
import com.example.hawk_wallet.ui.screens.orders.userMessage
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder for the admin order details screen.
 *
 * **Pay-in review.** Confirm / Reject act on the order's latest pay-in. A reject reason is validated
 * before any request is made. A `payin_already_reviewed` conflict discards the dialog and refreshes the
 * order; any other failure keeps the dialog open with its error.
 *
 * **Payouts.** Create payout, Mark paid, Cancel and a QR preview. Each mutating dialog validates its
 * input before any request. A stale-payout conflict discards the dialog and refreshes; any other
 * failure keeps the dialog open with its error.
 *
 * Review and payout requests each carry an idempotency key that is kept across a retry of the same
 * input and rotated when the dialog opens, the input changes, or a request succeeds.
 *
 * @property newIdempotencyKey mints a fresh idempotency key.
 */
internal class AdminOrderDetailsViewModel(
    private val repository: AdminOrderRepository,
    private val orderId: Long,
    private val newIdempotencyKey: () -> String = { UUID.randomUUID().toString() },
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminOrderDetailsUiState())
    val uiState: StateFlow<AdminOrderDetailsUiState> = _uiState

    /**
     * The idempotency key for the **current** review attempt. Rotated when a dialog opens, when the
     * reject reason changes, and after a successful review; a failed attempt keeps it for a retry.
     */
    private var reviewKey: String = newIdempotencyKey()

    /**
     * The idempotency key for the **current** payout mutation, with the same lifecycle as [reviewKey]:
     * minted when a payout dialog opens, reused across a retry, and rotated when the form changes or a
     * submit succeeds.
     */
    private var payoutKey: String = newIdempotencyKey()

    /** Opens the confirm dialog for the latest pay-in. No-op unless it can be reviewed. */
    fun openConfirm() = openDialog(PayInReviewDialog.CONFIRM)

    /** Opens the reject dialog (reason pre-filled empty) for the latest pay-in. No-op unless it can be reviewed. */
    fun openReject() = openDialog(PayInReviewDialog.REJECT)

    private fun openDialog(dialog: PayInReviewDialog) {
        // Checks isReviewing as well as canReview so that opening a dialog while a request is in
        // flight cannot rotate reviewKey or clear the form under it.
        if (!_uiState.value.canReview || _uiState.value.isReviewing) return
        // Each open starts a new action, even for a pay-in whose previous attempt failed.
        reviewKey = newIdempotencyKey()
        _uiState.update {
            it.copy(
                reviewDialog = dialog,
                rejectionReason = "",
                rejectionReasonError = null,
                reviewError = null,
            )
        }
    }

    /** Closes the dialog and clears any inline error. Ignored mid-submission (the call is in flight). */
    fun dismissDialog() {
        if (_uiState.value.isReviewing) return
        _uiState.update { it.copy(reviewDialog = null, rejectionReasonError = null, reviewError = null) }
    }

    /**
     * Updates the reject reason. Clears its inline error as it is edited; a reason that actually
     * changes rotates the idempotency key so a later submit for the edited reason is a distinct server
     * action, while an unchanged reason keeps the key safe to reuse.
     */
    fun onRejectionReasonChange(value: String) {
        // Repeated calls with unchanged text keep the key, so a retry of the same reason stays the
        // same server action.
        if (value == _uiState.value.rejectionReason) return
        reviewKey = newIdempotencyKey()
        _uiState.update { it.copy(rejectionReason = value, rejectionReasonError = null) }
    }

    /** Confirms the latest pay-in, then refreshes the order on success. */
    fun confirm() {
        val payIn = reviewablePayIn(PayInReviewDialog.CONFIRM) ?: return
        review("Pay-in confirmed.") { repository.confirmPayIn(payIn.id, reviewKey) }
    }

    /**
     * Rejects the latest pay-in with the supplied reason. The reason is validated before the request;
     * an invalid reason records a rejection reason error and no request is made.
     */
    fun reject() {
        val payIn = reviewablePayIn(PayInReviewDialog.REJECT) ?: return
        val reason = _uiState.value.rejectionReason
        // An invalid reason sets only rejectionReasonError; isReviewing and reviewKey stay untouched and
        // no request is made.
        rejectionReasonError(reason)?.let { error ->
            _uiState.update { it.copy(rejectionReasonError = error) }
            return
        }
        review("Pay-in rejected.") { repository.rejectPayIn(payIn.id, reason, reviewKey) }
    }

    /** Acknowledges the one-shot success message (after it has been shown). */
    fun messageShown() {
        // A null message means nothing is pending; the next review or payout result sets a new
        // one.
        _uiState.update { it.copy(message = null) }
    }

    /** The latest pay-in, but only when [dialog] is open for it and no review is in flight. */
    private fun reviewablePayIn(dialog: PayInReviewDialog): AdminPayInUiModel? {
        val state = _uiState.value
        if (state.reviewDialog != dialog || state.isReviewing) return null
        // Null when the order has not loaded or has no latest pay-in, which also makes confirm()
        // and reject() no-ops.
        return state.order?.latestPayIn
    }

    /** Runs a review [call], then either closes the dialog and refreshes, or surfaces its failure. */
    private fun review(successMessage: String, call: suspend () -> ApiResult<*>) {
        // isReviewing is set before the coroutine starts, so a second tap finds it set in
        // reviewablePayIn and sends nothing.
        _uiState.update { it.copy(isReviewing = true, reviewError = null) }
        viewModelScope.launch {
            // The call lambda reads reviewKey only now, not when confirm() or reject() ran, so
            // nothing may rotate the key between the tap and this point.
            when (val result = call()) {
                is ApiResult.Success -> {
                    // A resolved pay-in is a settled action: the next review is a fresh one.
                    reviewKey = newIdempotencyKey()
                    _uiState.update {
                        it.copy(reviewDialog = null, isReviewing = false, message = successMessage)
                    }
                    // If a load is already running, refresh() returns early and that load's result
                    // is what the screen shows.
                    refresh()
                }
                is ApiResult.Error -> {
                    if (result.errorCode == "payin_already_reviewed") {
                        // Another reviewer decided first: discard the stale dialog and reload so the
                        // screen shows the current decision.
                        _uiState.update {
                            // The server's message is shown in place of a success text;
                            // rejectionReason stays until the next open clears it.
                            it.copy(reviewDialog = null, isReviewing = false, message = result.message)
                        }
                        refresh()
                    } else {
                        // Keep the dialog open so the reviewer can retry (same key) or act on it.
                        _uiState.update { it.copy(isReviewing = false, reviewError = result.userMessage()) }
                    }
                }
            }
        }
    }

    // -- Payouts ----------------------------------------------------------------------------------

    /** Opens the create-payout dialog (fresh key, empty form). No-op unless [AdminOrderDetailsUiState.canCreatePayout]. */
    fun openCreatePayout() {
        if (!_uiState.value.canCreatePayout) return
        openPayoutDialog(PayoutDialog.Create)
    }

    /** Opens the mark-paid dialog for [payoutId] (fresh key, empty utr). No-op unless that payout is pending. */
    fun openMarkPaid(payoutId: Long) {
        // An unknown payoutId gives a null status, which is not PENDING, so the call is a no-op.
        if (_uiState.value.payout(payoutId)?.status != PayoutStatus.PENDING) return
        openPayoutDialog(PayoutDialog.MarkPaid(payoutId))
    }

    /** Opens the cancel dialog for [payoutId] (fresh key, empty reason). No-op unless that payout is pending. */
    fun openCancelPayout(payoutId: Long) {
        if (_uiState.value.payout(payoutId)?.status != PayoutStatus.PENDING) return
        openPayoutDialog(PayoutDialog.Cancel(payoutId))
    }

    private fun openPayoutDialog(dialog: PayoutDialog) {
        // openPayoutQr also reaches this guard, so no dialog replaces one whose submission is in
        // flight.
        if (_uiState.value.isPayoutSubmitting) return
        payoutKey = newIdempotencyKey()
        _uiState.update {
            // All payout dialogs share one set of form and QR fields, so every open clears all of
            // them. Otherwise a previous dialog's text or preview bytes would appear in the new
            // one.
            it.copy(
                payoutDialog = dialog,
                payoutAmount = "",
                payoutAmountError = null,
                payoutUtr = "",
                payoutUtrError = null,
                cancellationReason = "",
                cancellationReasonError = null,
                payoutError = null,
                qrImage = null,
                isQrLoading = false,
                qrError = null,
            )
        }
    }

    /** Closes the payout dialog and clears its inline error. Ignored mid-submission (the call is in flight). */
    fun dismissPayoutDialog() {
        if (_uiState.value.isPayoutSubmitting) return
        // Form text is left as is and cleared on the next open. Setting payoutDialog to null also
        // makes any QR fetch still in flight discard its result.
        _uiState.update {
            it.copy(
                payoutDialog = null,
                payoutError = null,
                qrImage = null,
                isQrLoading = false,
                qrError = null,
            )
        }
    }

    /** Updates the create-payout amount; clears its inline error and rotates the key when it changes. */
    fun onPayoutAmountChange(value: String) {
        // Same value, same key. Only a real edit makes the next create a distinct request.
        if (value == _uiState.value.payoutAmount) return
        payoutKey = newIdempotencyKey()
        _uiState.update { it.copy(payoutAmount = value, payoutAmountError = null) }
    }

    /** Updates the mark-paid UTR; clears its inline error and rotates the key when it changes. */
    fun onPayoutUtrChange(value: String) {
        if (value == _uiState.value.payoutUtr) return
        payoutKey = newIdempotencyKey()
        _uiState.update { it.copy(payoutUtr = value, payoutUtrError = null) }
    }

    /** Updates the cancellation reason; clears its inline error and rotates the key when it changes. */
    fun onCancellationReasonChange(value: String) {
        if (value == _uiState.value.cancellationReason) return
        payoutKey = newIdempotencyKey()
        _uiState.update { it.copy(cancellationReason = value, cancellationReasonError = null) }
    }

    /**
     * Creates a payout for the order. The amount is validated first; an invalid value records
     * [payoutAmountError] and no request is made. No-op unless the create dialog is open, or while a
     * payout submission is in flight.
     */
    fun createPayout() {
        val state = _uiState.value
        if (state.payoutDialog != PayoutDialog.Create || state.isPayoutSubmitting) return
        val amount = state.payoutAmount
        // Validation failure leaves payoutKey and isPayoutSubmitting unchanged, and no request is
        // made.
        payoutAmountError(amount)?.let { error ->
            _uiState.update { it.copy(payoutAmountError = error) }
            return
        }
        submitPayout("Payout created.") { repository.createPayout(orderId, amount, payoutKey) }
    }

    /**
     * Marks [PayoutDialog.MarkPaid.payoutId] paid with the supplied utr. The utr is validated first;
     * an invalid value records [payoutUtrError] and no request is made. No-op while a payout
     * submission is in flight.
     */
    fun markPayoutPaid() {
        val state = _uiState.value
        // The cast yields null for any other dialog, or none, so the call is a no-op.
        val dialog = state.payoutDialog as? PayoutDialog.MarkPaid ?: return
        if (state.isPayoutSubmitting) return
        val utr = state.payoutUtr
        payoutUtrError(utr)?.let { error ->
            _uiState.update { it.copy(payoutUtrError = error) }
            return
        }
        submitPayout("Payout marked paid.") { repository.markPayoutPaid(dialog.payoutId, utr, payoutKey) }
    }

    /**
     * Cancels [PayoutDialog.Cancel.payoutId] with the supplied reason. The reason is validated first;
     * an invalid value records [cancellationReasonError] and no request is made. No-op while a payout
     * submission is in flight.
     */
    fun cancelPayout() {
        val state = _uiState.value
        // The cast yields null unless the cancel dialog is open.
        val dialog = state.payoutDialog as? PayoutDialog.Cancel ?: return
        if (state.isPayoutSubmitting) return
        val reason = state.cancellationReason
        cancellationReasonError(reason)?.let { error ->
            _uiState.update { it.copy(cancellationReasonError = error) }
            return
        }
        submitPayout("Payout cancelled.") { repository.cancelPayout(dialog.payoutId, reason, payoutKey) }
    }

    /**
     * Opens the payment-QR preview for [payoutId] and fetches the image. The bytes are held in state
     * only while the preview is open; dismissing the dialog clears them. No-op while a payout
     * submission is in flight or [payoutId] is not a payout on this order.
     */
    fun openPayoutQr(payoutId: Long) {
        // A payout not on the loaded order, or an order not yet loaded, opens nothing.
        if (_uiState.value.payout(payoutId) == null || _uiState.value.isPayoutSubmitting) return
        openPayoutDialog(PayoutDialog.Qr(payoutId))
        // Has to follow openPayoutDialog, because that call resets isQrLoading to false.
        _uiState.update { it.copy(isQrLoading = true) }
        viewModelScope.launch {
            // The QR fetch sends no idempotency key and leaves payoutKey as it is.
            val result = repository.payoutQr(payoutId)
            // Only land the result on the still-open dialog for this payout: a dismiss (or a switch
            // to another dialog) while the fetch was in flight discards it.
            if (_uiState.value.payoutDialog != PayoutDialog.Qr(payoutId)) return@launch
            when (result) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(qrImage = result.data, isQrLoading = false)
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isQrLoading = false, qrError = result.userMessage())
                }
            }
        }
    }

    /** Runs a payout [call], then either closes the dialog idle and refreshes, or surfaces its failure. */
    private fun submitPayout(successMessage: String, call: suspend () -> ApiResult<*>) {
        _uiState.update { it.copy(isPayoutSubmitting = true, payoutError = null) }
        viewModelScope.launch {
            when (val result = call()) {
                is ApiResult.Success -> {
                    // A resolved mutation is a settled action: the next payout action mints a fresh key.
                    payoutKey = newIdempotencyKey()
                    _uiState.update {
                        it.copy(
                            payoutDialog = null,
                            isPayoutSubmitting = false,
                            message = successMessage,
                        )
                    }
                    refresh()
                }
                is ApiResult.Error -> {
                    val code = result.errorCode
                    // For codes listed in STALE_PAYOUT_CODES, the open dialog no longer matches
                    // the server, so it is dropped instead of offering a retry.
                    if (code in STALE_PAYOUT_CODES) {
                        // The server moved past this dialog's expectation: discard it and reload the order.
                        _uiState.update {
                            it.copy(payoutDialog = null, isPayoutSubmitting = false, message = result.message)
                        }
                        refresh()
                    } else {
                        // Keep the dialog open (same-key retry, or act on the field error).
                        _uiState.update {
                            // payoutKey is kept, so retrying the same input reuses it.
                            it.copy(isPayoutSubmitting = false, payoutError = result.userMessage())
                        }
                        // An amount over the remaining balance also reloads the order.
                        if (code == "payout_exceeds_remaining") refresh()
                    }
                }
            }
        }
    }

    /** Refetches the order detail. No-op while a load is in flight. */
    fun refresh() {
        if (_uiState.value.isLoading) return
        // The previous order stays in state while loading, so the screen keeps its old data until
        // the result lands.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.order(orderId)) {
                is ApiResult.Success -> _uiState.update {
                    // The order is replaced as a whole, which updates canReview, canCreatePayout
                    // and payout statuses together.
                    it.copy(isLoading = false, order = result.data.toUi())
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, error = result.userMessage())
                }
            }
        }
    }
}
