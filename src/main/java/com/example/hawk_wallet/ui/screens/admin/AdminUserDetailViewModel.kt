/*
 * Drives an admin screen for one user, keeping all of its state in a single flow that every method
 * changes through `update`. `refresh` loads the user's detail, and three dialogs share that state:
 * status change (`confirmActive`), approve legacy account (`approveAccountOpen`) and reject legacy
 * account (`rejectAccountOpen`). Each write call sets `isSubmitting`, then on success swaps the
 * returned user into `detail`, sets a one-shot `message` and calls `refresh`. On failure it leaves
 * the dialog open with `actionError`. The screen is expected to call `messageShown` once it has
 * displayed `message`.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.remote.model.AdminUserDto
import com.example.hawk_wallet.data.repository.AdminUserRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdminUserDetailViewModel(
    private val repository: AdminUserRepository,
    private val userId: Long,
) : ViewModel() {

    /**
     * Only this class writes the state. The screen reads it through `uiState`.
     */
    internal val _uiState = MutableStateFlow(AdminUserDetailUiState())
    val uiState: StateFlow<AdminUserDetailUiState> = _uiState

    fun refresh() {
        // A reload requested while one is in flight is dropped, including the one `submitReview`
        // and `confirmStatusChange` trigger after a successful write.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            // On error the previously loaded `detail` is kept, so the screen can show stale data
            // next to the error.
            when (val result = repository.user(userId)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoading = false, detail = result.data.toUi())
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, error = result.userMessage())
                }
            }
        }
    }

    /** Opens the confirmation dialog guarding an activate/deactivate action. */
    fun openStatusDialog() {
        val user = _uiState.value.detail?.user ?: return
        if (_uiState.value.isSubmitting) return
        // `confirmActive` holds the target state, not the current one: an active user gives
        // `false`, meaning "deactivate". Null means no status dialog is open.
        _uiState.update { it.copy(confirmActive = !user.isActive, actionError = null) }
    }

    fun dismissDialog() {
        // While a call runs, dismissing is ignored so the dialog stays up until the result
        // arrives.
        if (_uiState.value.isSubmitting) return
        _uiState.update {
            it.copy(
                confirmActive = null,
                actionError = null,
                approveAccountOpen = false,
                approveError = null,
                rejectAccountOpen = false,
            )
        }
    }

    fun openApproveAccount() {
        _uiState.update {
            // Every opening starts the approval form from scratch, so a previous method, note or
            // confirmation never carries over.
            it.copy(
                approveAccountOpen = true,
                method = null,
                note = "",
                ownershipConfirmed = false,
                approveError = null,
                actionError = null,
            )
        }
    }

    fun selectMethod(method: VerificationMethod) {
        _uiState.update { it.copy(method = method, approveError = null) }
    }

    fun onNoteChange(value: String) {
        // Input is cut to 500 characters, so a 600-character paste keeps only the first 500.
        _uiState.update { it.copy(note = value.take(500), approveError = null) }
    }

    fun onOwnershipConfirmedChange(value: Boolean) {
        _uiState.update { it.copy(ownershipConfirmed = value, approveError = null) }
    }

    fun openRejectAccount() {
        _uiState.update {
            it.copy(rejectAccountOpen = true, rejectReason = "", rejectReasonError = null, actionError = null)
        }
    }

    fun onRejectReasonChange(value: String) {
        _uiState.update { it.copy(rejectReason = value.take(REVIEW_REASON_MAX_LENGTH), rejectReasonError = null) }
    }

    fun approveAccount() {
        val current = _uiState.value
        if (current.isSubmitting) return
        val method = current.method
        // The first failing check wins. A method that needs a note, with a blank note and no
        // ownership confirmation, shows only the note message.
        val error = when {
            method == null -> "Choose how you verified the account holder."
            method.needsNote && current.note.isBlank() -> "Name the approved procedure you followed."
            !current.ownershipConfirmed -> "Confirm that you verified ownership of the account."
            else -> null
        }
        // Checking `method == null` again lets the compiler treat `method` as non-null below, even
        // though a null method already produced an error.
        if (error != null || method == null) {
            _uiState.update { it.copy(approveError = error) }
            return
        }
        // The lambda reads `current`, the snapshot taken at the top, so later edits to the form
        // don't change what is sent.
        submitReview(
            successMessage = "Account approved. The member can now sign in.",
        ) { repository.approveLegacyAccount(userId, method.apiValue, current.note) }
    }

    fun rejectAccount() {
        val current = _uiState.value
        // A non-null result from `reviewReasonError` is shown under the field and stops the
        // submit.
        reviewReasonError(current.rejectReason)?.let { error ->
            _uiState.update { it.copy(rejectReasonError = error) }
            return
        }
        submitReview(successMessage = "Account rejected and deactivated.") {
            repository.rejectLegacyAccount(userId, current.rejectReason)
        }
    }

    /** Runs an approve/reject call — on success the fresh user replaces the detail. */
    private fun submitReview(
        successMessage: String,
        call: suspend () -> ApiResult<AdminUserDto>,
    ) {
        // This guard is the only double-submit check for `rejectAccount`.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, actionError = null) }
        viewModelScope.launch {
            when (val result = call()) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            approveAccountOpen = false,
                            rejectAccountOpen = false,
                            message = successMessage,
                            detail = it.detail?.copy(user = result.data.toUi()),
                        )
                    }
                    // Reloads the whole detail, since the returned user covers only part of it.
                    refresh()
                }
                is ApiResult.Error -> _uiState.update {
                    // The dialogs stay open, keeping the form input for a retry.
                    it.copy(isSubmitting = false, actionError = result.userMessage())
                }
            }
        }
    }

    fun confirmStatusChange() {
        // Without a pending target there is nothing to confirm.
        val target = _uiState.value.confirmActive ?: return
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, actionError = null) }
        viewModelScope.launch {
            when (val result = repository.setUserActive(userId, target)) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            confirmActive = null,
                            message = if (target) "User activated." else "User deactivated and signed out.",
                            detail = it.detail?.copy(user = result.data.toUi()),
                        )
                    }
                    refresh()
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isSubmitting = false, actionError = result.userMessage())
                }
            }
        }
    }

    /**
     * Clearing `message` makes it one-shot, so the same confirmation isn't shown twice.
     */
    fun messageShown() {
        _uiState.update { it.copy(message = null) }
    }
}
