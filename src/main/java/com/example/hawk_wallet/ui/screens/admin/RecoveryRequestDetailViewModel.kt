/*
 * Backs the review screen for one recovery request with a single StateFlow, loading it and sending
 * approve or reject calls through AdminManagementRepository. The open functions start each dialog
 * with empty fields, and the change handlers edit those fields. approve and reject check the
 * fields, set isSubmitting, call the repository and then replace the shown request with the one
 * the server returns. Failures from both actions go through one shared handler. isLoading and
 * isSubmitting stop a second load or submission from starting while one is already running.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.getCode
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Reviews one recovery request. Approving needs a verification method, a note when that
 * method asks for one, and confirmed ownership. The temporary password the approval issues
 * stays in the state until it is closed.
 */
class RecoveryRequestDetailViewModel(
  private val repository: AdminManagementRepository,
  private val requestId: Long,
) : ViewModel() {
  /**
   * Every function changes this state only through update with copy, so each change replaces the
   * whole state object.
   */
  private val _uiState = MutableStateFlow(RecoveryRequestDetailUiState())
  val uiState: StateFlow<RecoveryRequestDetailUiState> = _uiState

  fun refresh() {
    // This stops a second load from starting while one is running. A load started this way also
    // clears any earlier load error.
    if (_uiState.value.isLoading) return
    _uiState.update { it.copy(isLoading = true, error = null) }
    viewModelScope.launch {
      when (val result = repository.recoveryRequest(requestId)) {
        is ApiResult.Success -> _uiState.update { it.copy(isLoading = false, request = result.data.toUi()) }

        is ApiResult.Error -> _uiState.update {
          it.copy(isLoading = false, error = result.userMessage())
        }
      }
    }
  }

  /**
   * This resets the method, note and confirmation, so input from an earlier approval attempt does
   * not carry over.
   */
  fun openApprove() {
    _uiState.update {
      it.copy(
        approveOpen = true,
        method = null,
        note = "",
        ownershipConfirmed = false,
        approveError = null,
        actionError = null,
      )
    }
  }

  fun selectMethod(method: VerificationMethod) = _uiState.update { it.copy(method = method, approveError = null) }

  /**
   * Notes are cut to their first 500 characters. Editing any approval field clears the approval
   * error.
   */
  fun onNoteChange(value: String) = _uiState.update { it.copy(note = value.take(500), approveError = null) }

  fun onOwnershipConfirmedChange(value: Boolean) =
    _uiState.update { it.copy(ownershipConfirmed = value, approveError = null) }

  fun openReject() = _uiState.update {
    it.copy(rejectOpen = true, rejectReason = "", rejectReasonError = null, actionError = null)
  }

  fun onRejectReasonChange(value: String) =
    _uiState.update { it.copy(rejectReason = value.take(REVIEW_REASON_MAX_LENGTH), rejectReasonError = null) }

  /**
   * Dialogs cannot be closed while a submission is running, so the dialog stays up until the
   * result arrives.
   */
  fun dismissDialogs() {
    if (_uiState.value.isSubmitting) return
    _uiState.update {
      it.copy(approveOpen = false, rejectOpen = false, approveError = null, actionError = null)
    }
  }

  fun approve() {
    val state = _uiState.value
    if (state.isSubmitting) return
    // The checks run in order, and only the first one that fails is shown. For example, a method
    // with needsNote, a blank note and an unconfirmed ownership box shows only the note message.
    val setupError = when {
      state.method == null -> "Choose how you verified the account holder."
      state.method.needsNote && state.note.isBlank() -> "Name the approved procedure you followed."
      !state.ownershipConfirmed -> "Confirm that you verified ownership of the account."
      else -> null
    }
    // The local copy lets the compiler treat method as non-null after the check below.
    val method = state.method
    if (setupError != null || method == null) {
      _uiState.update { it.copy(approveError = setupError) }
      return
    }
    _uiState.update { it.copy(isSubmitting = true, actionError = null) }
    viewModelScope.launch {
      // The note comes from the state read at the start of approve, so edits made after that point
      // are not sent.
      when (val result = repository.approveRecovery(requestId, method.apiValue, state.note)) {
        is ApiResult.Success -> {
          val approved = result.data
          // On success this closes the dialog and clears the note. It keeps the issued password
          // and the user's name until clearIssuedPassword or onCleared removes them.
          _uiState.update {
            it.copy(
              isSubmitting = false,
              approveOpen = false,
              note = "",
              request = approved.recovery_request.toUi(),
              issued = IssuedTemporaryPassword(
                password = approved.temporary_password,
                expiresAt = approved.temporary_password_expires_at,
                userName = approved.recovery_request.user.name,
              ),
            )
          }
        }

        is ApiResult.Error -> onActionError(result)
      }
    }
  }

  fun reject() {
    // The reason is checked before the isSubmitting guard, and an invalid reason stops before any
    // network call.
    val reasonError = reviewReasonError(_uiState.value.rejectReason)
    if (reasonError != null) {
      _uiState.update { it.copy(rejectReasonError = reasonError) }
      return
    }
    if (_uiState.value.isSubmitting) return
    // The reason is read here so the request sends the text as it was when reject was called.
    val reason = _uiState.value.rejectReason
    _uiState.update { it.copy(isSubmitting = true, actionError = null) }
    viewModelScope.launch {
      when (val result = repository.rejectRecovery(requestId, reason)) {
        is ApiResult.Success -> _uiState.update {
          it.copy(
            isSubmitting = false,
            rejectOpen = false,
            request = result.data.toUi(),
            message = "Recovery request rejected.",
          )
        }

        is ApiResult.Error -> onActionError(result)
      }
    }
  }

  /**
   * A code in NO_LONGER_PENDING_CODES closes both dialogs, shows the server's own message and
   * reloads the request. Any other error keeps the dialogs open and shows the error there.
   */
  private fun onActionError(result: ApiResult.Error) {
    // Someone else reviewed it. Say so and show what actually happened.
    if (result.getCode() in NO_LONGER_PENDING_CODES) {
      _uiState.update {
        it.copy(isSubmitting = false, approveOpen = false, rejectOpen = false, message = result.message)
      }
      // This reload does nothing if a load is already running.
      refresh()
    } else {
      _uiState.update {
        it.copy(isSubmitting = false, actionError = result.userMessage())
      }
    }
  }

  /**
   * The password is dropped from the state, and the message tells the user it cannot be shown
   * again.
   */
  fun clearIssuedPassword() {
    _uiState.update { it.copy(issued = null, message = "Temporary password closed. It can't be shown again.") }
  }

  /** A message has been shown. Clear it so it is not shown twice. */
  fun messageShown() {
    _uiState.update { it.copy(message = null) }
  }

  override fun onCleared() {
    // The temporary password must not outlive the screen that displayed it.
    _uiState.update { it.copy(issued = null) }
  }
}
