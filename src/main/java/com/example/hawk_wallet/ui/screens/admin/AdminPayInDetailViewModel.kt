/*
 * Holds the screen state for one pay-in and runs its loading and its confirm or reject review
 * through the repository. refresh loads the pay-in, openConfirm or openReject opens a dialog, and
 * confirm or reject then calls review, which closes the dialog and reloads on success. Each review
 * request carries reviewKey as its idempotency key.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.userMessage

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdminPayInDetailViewModel(
    private val repository: AdminOrderRepository,
    private val payInId: Long,
    private val newIdempotencyKey: () -> String = { UUID.randomUUID().toString() },
) : ViewModel() {
    private val _uiState = MutableStateFlow(AdminPayInDetailUiState())
    val uiState: StateFlow<AdminPayInDetailUiState> = _uiState
    // The key is replaced when a dialog opens, when the reason changes and after a success, but
    // not after an error, so retrying the same decision resends the same key.
    private var reviewKey = newIdempotencyKey()

    fun refresh() {
        // A load already in progress makes this a no-op, so a reload asked for by review during it
        // is dropped.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.payIn(payInId)) {
                is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, payIn = result.data.toUi()) }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.userMessage()) }
            }
        }
    }

    fun openConfirm() = openDialog(PayInReviewDialog.CONFIRM)
    fun openReject() = openDialog(PayInReviewDialog.REJECT)

    private fun openDialog(dialog: PayInReviewDialog) {
        // Ignored unless the state allows review and no request is in flight.
        if (_uiState.value.canReview && !_uiState.value.isReviewing) {
            reviewKey = newIdempotencyKey()
            _uiState.update {
                it.copy(reviewDialog = dialog, rejectionReason = "", rejectionReasonError = null, reviewError = null)
            }
        }
    }

    fun dismissDialog() {
        // The dialog stays open while a request runs, so a failure can still show reviewError in
        // it.
        if (_uiState.value.isReviewing) return
        _uiState.update { it.copy(reviewDialog = null, rejectionReasonError = null, reviewError = null) }
    }

    fun onRejectionReasonChange(value: String) {
        // Unchanged text keeps the key; editing "dup" to "dupe" gets a fresh one.
        if (value == _uiState.value.rejectionReason) return
        reviewKey = newIdempotencyKey()
        _uiState.update { it.copy(rejectionReason = value, rejectionReasonError = null) }
    }

    fun confirm() {
        val state = _uiState.value
        // Acts only with the confirm dialog open and idle, so a double tap sends one request.
        if (state.reviewDialog != PayInReviewDialog.CONFIRM || state.isReviewing) return
        review("Pay-in confirmed.") { repository.confirmPayIn(payInId, reviewKey) }
    }

    fun reject() {
        val state = _uiState.value
        if (state.reviewDialog != PayInReviewDialog.REJECT || state.isReviewing) return
        val reason = state.rejectionReason
        val error = rejectionReasonError(reason)
        // A reason error stops here with no request, and the dialog stays open.
        if (error != null) {
            _uiState.update { it.copy(rejectionReasonError = error) }
            return
        }
        review("Pay-in rejected.") { repository.rejectPayIn(payInId, reason, reviewKey) }
    }

    fun messageShown() = _uiState.update { it.copy(message = null) }

    // isReviewing is set before launching, so the guards in confirm, reject and dismissDialog see
    // it at once.
    private fun review(successMessage: String, call: suspend () -> ApiResult<*>) {
        _uiState.update { it.copy(isReviewing = true, reviewError = null) }
        viewModelScope.launch {
            when (val result = call()) {
                is ApiResult.Success -> {
                    reviewKey = newIdempotencyKey()
                    _uiState.update {
                        it.copy(reviewDialog = null, isReviewing = false, message = successMessage)
                    }
                    refresh()
                }
                is ApiResult.Error -> if (result.errorCode == "payin_already_reviewed") {
                    // Someone else already reviewed it: show the server message and reload the pay-in.
                    _uiState.update {
                        it.copy(reviewDialog = null, isReviewing = false, message = result.message)
                    }
                    refresh()
                } else {
                    // Other errors leave the dialog open and keep reviewKey for a retry.
                    _uiState.update { it.copy(isReviewing = false, reviewError = result.userMessage()) }
                }
            }
        }
    }
}
