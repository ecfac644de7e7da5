/*
 * Loads one payout by id into a single state flow and drives three dialogs on it: mark paid,
 * cancel and a QR view. Opening mark paid or cancel resets the inputs and mints an idempotency
 * key. Confirming validates the input, then submit sends the request with that key and refetches
 * the payout on success or on a stale-payout code. The shared actionKey is replaced on each dialog
 * opening, each input change and each success, and is kept after any other failure. isSubmitting
 * blocks a second confirm, a new dialog and dismissal while a request is in flight.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.getCode
import com.example.hawk_wallet.ui.screens.orders.userMessage
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State container for one payout.
 */
class AdminPayoutDetailViewModel(
    private val repository: AdminOrderRepository,
    private val payoutId: Long,
    private val newIdempotencyKey: () -> String = { UUID.randomUUID().toString() },
) : ViewModel() {

    // Only this class writes the state; uiState exposes it read-only.
    private val _uiState = MutableStateFlow(AdminPayoutDetailUiState())
    val uiState: StateFlow<AdminPayoutDetailUiState> = _uiState

    /** The live submission's key, kept across a retry of the same action. */
    private var actionKey: String = newIdempotencyKey()

    // A second call while a load runs is dropped, including the refresh after a submit. On error
    // the previous payout stays in state beside the message.
    fun refresh() {
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.payout(payoutId)) {
                is ApiResult.Success ->
                    _uiState.update { it.copy(isLoading = false, payout = result.data.toUi()) }
                is ApiResult.Error ->
                    _uiState.update {
                        it.copy(isLoading = false, error = result.userMessage())
                    }
            }
        }
    }

    // Only a payout whose state reports isPending can be marked paid.
    fun openMarkPaid() {
        if (!_uiState.value.isPending) return
        openDialog(PayoutDetailDialog.MARK_PAID)
    }

    // Cancelling has the same isPending rule as marking paid.
    fun openCancel() {
        if (!_uiState.value.isPending) return
        openDialog(PayoutDetailDialog.CANCEL)
    }

    // A fresh key per opening means a new dialog never reuses the key of an earlier attempt.
    // Inputs, errors and QR fields are cleared so nothing carries over between modes.
    private fun openDialog(mode: PayoutDetailDialog) {
        if (_uiState.value.isSubmitting) return
        actionKey = newIdempotencyKey()
        _uiState.update {
            it.copy(
                dialog = mode,
                utr = "",
                utrError = null,
                cancellationReason = "",
                cancellationReasonError = null,
                actionError = null,
                qrImage = null,
                isQrLoading = false,
                qrError = null,
            )
        }
    }

    fun dismissDialog() {
        // An in-flight submission must settle before the dialog closes.
        if (_uiState.value.isSubmitting) return
        // The typed reference and reason stay in state until the next openDialog clears them.
        _uiState.update {
            it.copy(
                dialog = null,
                actionError = null,
                qrImage = null,
                isQrLoading = false,
                qrError = null,
            )
        }
    }

    fun onUtrChange(value: String) {
        // Setting the same text again leaves the key alone, so a retry with unchanged input reuses
        // it.
        if (value == _uiState.value.utr) return
        // A changed reference gets a fresh idempotency key.
        actionKey = newIdempotencyKey()
        _uiState.update { it.copy(utr = value, utrError = null) }
    }

    // Follows the same key rule as onUtrChange, for the reason field.
    fun onCancellationReasonChange(value: String) {
        if (value == _uiState.value.cancellationReason) return
        actionKey = newIdempotencyKey()
        _uiState.update { it.copy(cancellationReason = value, cancellationReasonError = null) }
    }

    /** Confirms the mark-paid dialog. */
    fun markPaid() {
        val state = _uiState.value
        // Ignored unless the mark-paid dialog is open and no request is running.
        if (state.dialog != PayoutDetailDialog.MARK_PAID || state.isSubmitting) return

        // On a validation error nothing is sent and the key is kept.
        val utrFault = payoutUtrError(state.utr)
        if (utrFault != null) {
            _uiState.update { it.copy(utrError = utrFault) }
            return
        }
        submit(successMessage = "Payout marked paid.") {
            repository.markPayoutPaid(payoutId, state.utr, actionKey)
        }
    }

    /** Confirms the cancel dialog. */
    fun cancel() {
        val state = _uiState.value
        // Ignored unless the cancel dialog is open and no request is running.
        if (state.dialog != PayoutDetailDialog.CANCEL || state.isSubmitting) return

        // On a validation error nothing is sent and the key is kept.
        val reasonFault = cancellationReasonError(state.cancellationReason)
        if (reasonFault != null) {
            _uiState.update { it.copy(cancellationReasonError = reasonFault) }
            return
        }
        submit(successMessage = "Payout cancelled.") {
            repository.cancelPayout(payoutId, state.cancellationReason, actionKey)
        }
    }

    fun openQr() {
        // The QR is only offered once a payout has loaded.
        if (_uiState.value.payout == null) return
        openDialog(PayoutDetailDialog.QR)
        // The loading flag is set after openDialog has cleared any old image or error.
        _uiState.update { it.copy(isQrLoading = true) }
        viewModelScope.launch {
            val result = repository.payoutQr(payoutId)
            // Dismissed while fetching: the late result is dropped.
            if (_uiState.value.dialog != PayoutDetailDialog.QR) return@launch
            when (result) {
                is ApiResult.Success ->
                    _uiState.update { it.copy(isQrLoading = false, qrImage = result.data) }
                is ApiResult.Error ->
                    _uiState.update {
                        it.copy(isQrLoading = false, qrError = result.userMessage())
                    }
            }
        }
    }

    // Clears the message so the UI shows it only once.
    fun messageShown() {
        _uiState.update {
            it.copy(message = null)
        }
    }

    /**
     * Runs [call]. On success the dialog closes, [successMessage] is shown, and
     * the detail is refetched. A stale-payout error also closes the dialog and
     * refetches, where any other failure keeps the dialog open for a same-key
     * retry.
     */
    private fun submit(successMessage: String, call: suspend () -> ApiResult<*>) {
        // isSubmitting is set before the coroutine starts, so a second confirm tap returns at the
        // guard in markPaid or cancel.
        _uiState.update { it.copy(isSubmitting = true, actionError = null) }
        viewModelScope.launch {
            when (val result = call()) {
                is ApiResult.Success -> {
                    // After a success the next action gets a new key, so it is sent as a separate
                    // request.
                    actionKey = newIdempotencyKey()
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            dialog = null,
                            message = successMessage,
                        )
                    }
                    // Refetches so the screen shows the payout's new status.
                    refresh()
                }
                is ApiResult.Error -> {
                    val code = result.getCode()
                    // For a stale-payout code the dialog closes and the server's message is shown
                    // as is. The refetch then loads the payout's current state.
                    if (code in STALE_PAYOUT_CODES) {
                        _uiState.update {
                            it.copy(
                                isSubmitting = false,
                                dialog = null,
                                message = result.message,
                            )
                        }
                        refresh()
                    } else {
                        // Any other error keeps the dialog open with the same key, so a retry
                        // repeats the same key.
                        _uiState.update {
                            it.copy(isSubmitting = false, actionError = result.userMessage())
                        }
                    }
                }
            }
        }
    }
}
