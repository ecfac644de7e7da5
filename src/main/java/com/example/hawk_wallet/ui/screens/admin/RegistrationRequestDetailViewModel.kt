/*
 * Holds the state of the detail screen for one registration request and drives loading, approving
 * and rejecting it through the repository. Every action writes to one state flow: refresh loads
 * the request, the open and dismiss methods toggle the dialogs, and approve and reject both go
 * through submit. A successful submit replaces the request with the server's copy. An error code
 * in ALREADY_REVIEWED_CODES closes the dialogs, shows the server message and reloads. The
 * isLoading and isSubmitting flags drop calls that would overlap one already running.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.remote.model.RegistrationRequestDto
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.getCode
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RegistrationRequestDetailViewModel(
    private val repository: AdminManagementRepository,
    private val requestId: Long,
) : ViewModel() {

    private val _uiState = MutableStateFlow(RegistrationRequestDetailUiState())
    val uiState: StateFlow<RegistrationRequestDetailUiState> = _uiState

    fun refresh() {
        // A refresh that starts while a load is running is dropped rather than queued.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.registrationRequest(requestId)) {
                is ApiResult.Success ->
                    _uiState.update { it.copy(isLoading = false, request = result.data.toUi()) }
                is ApiResult.Error ->
                    _uiState.update { it.copy(isLoading = false, error = result.userMessage()) }
            }
        }
    }

    /**
     * Clearing actionError keeps a failure from an earlier attempt out of the new dialog.
     */
    fun openApprove() = _uiState.update { it.copy(confirmApprove = true, actionError = null) }
    fun openReject() = _uiState.update {
        it.copy(rejectOpen = true, rejectReason = "", rejectReasonError = null, actionError = null)
    }
    fun onRejectReasonChange(value: String) = _uiState.update {
        // Input longer than REVIEW_REASON_MAX_LENGTH is cut to that length, not rejected, and any
        // validation error clears while the user types.
        it.copy(rejectReason = value.take(REVIEW_REASON_MAX_LENGTH), rejectReasonError = null)
    }

    fun dismissDialogs() {
        // While a submit is running the dialogs cannot be closed, so they stay open until the
        // result arrives.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(confirmApprove = false, rejectOpen = false, actionError = null) }
    }

    fun approve() = submit(successMessage = "Registration approved. The member can now sign in.") {
        repository.approveRegistration(requestId)
    }

    fun reject() {
        // If reviewReasonError returns non-null, that error is shown on the field and nothing is
        // sent.
        val reasonError = reviewReasonError(_uiState.value.rejectReason)
        if (reasonError != null) {
            _uiState.update { it.copy(rejectReasonError = reasonError) }
            return
        }
        // The reason is read before the coroutine starts, so edits made during the call do not
        // change what is sent.
        val reason = _uiState.value.rejectReason
        submit(successMessage = "Registration rejected.") {
            repository.rejectRegistration(requestId, reason)
        }
    }

    private fun submit(
        successMessage: String,
        call: suspend () -> ApiResult<RegistrationRequestDto>,
    ) {
        // A second tap while a call is running is ignored.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, actionError = null) }
        viewModelScope.launch {
            when (val result = call()) {
                is ApiResult.Success ->
                    _uiState.update {
                        it.copy(
                            request = result.data.toUi(),
                            confirmApprove = false,
                            rejectOpen = false,
                            isSubmitting = false,
                            message = successMessage,
                        )
                    }
                is ApiResult.Error -> {
                    if (result.getCode() in ALREADY_REVIEWED_CODES) {
                        // The choice was no longer available — surface that, then reload
                        // so the screen reflects the true (already reviewed) state.
                        _uiState.update {
                            it.copy(
                                confirmApprove = false,
                                rejectOpen = false,
                                isSubmitting = false,
                                message = result.message,
                            )
                        }
                        // This reload is skipped if a load is already running, because refresh has
                        // its own guard.
                        refresh()
                    } else {
                        // For other errors the dialog stays open and shows the error, so the user
                        // can retry.
                        _uiState.update { it.copy(isSubmitting = false, actionError = result.userMessage()) }
                    }
                }
            }
        }
    }

    /**
     * The screen calls this after showing the message, so the message is not shown again.
     */
    fun messageShown() = _uiState.update { it.copy(message = null) }
}
