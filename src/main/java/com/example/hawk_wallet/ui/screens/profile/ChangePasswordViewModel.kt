/*
 * Drives the change-password form. Each change handler stores the typed text and clears that
 * field's error and the general error. submit validates locally, then sends the passwords through
 * the repository on viewModelScope. On success it saves the returned tokens and resets the form to
 * a success message; on failure it maps server field errors back onto the fields.
 */
package com.example.hawk_wallet.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.ProfileRepository
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChangePasswordViewModel(
    private val repository: ProfileRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState

    /**
     * Editing a field drops its stale error, so the message disappears as soon as the user types.
     */
    fun onCurrentPasswordChange(value: String) {
        _uiState.update {
            it.copy(currentPassword = value, currentPasswordError = null, generalError = null)
        }
    }

    fun onNewPasswordChange(value: String) {
        _uiState.update {
            it.copy(newPassword = value, newPasswordError = null, generalError = null)
        }
    }

    fun onConfirmPasswordChange(value: String) {
        _uiState.update {
            it.copy(confirmPassword = value, confirmPasswordError = null, generalError = null)
        }
    }

    fun submit() {
        val state = _uiState.value
        // Blocks a second request while one is running, and any submit after success, because
        // nothing in this class clears successMessage once it is set.
        if (state.isSubmitting || state.successMessage != null) return

        // The checks use isEmpty, so a whitespace-only password passes here and is left to the
        // server.
        val currentErr = if (state.currentPassword.isEmpty()) "Current password is required." else null
        val newErr = if (state.newPassword.isEmpty()) "New password is required." else null
        // Emptiness is tested first: a confirm of "" gives the prompt, while new "abc" with
        // confirm "abd" gives the mismatch message.
        val confirmErr = when {
            state.confirmPassword.isEmpty() -> "Please confirm your new password."
            state.confirmPassword != state.newPassword -> "Passwords do not match."
            else -> null
        }
        // All three errors are written, nulls included, so a field fixed since the last attempt
        // loses its old message; no request is sent.
        if (currentErr != null || newErr != null || confirmErr != null) {
            _uiState.update {
                it.copy(
                    currentPasswordError = currentErr,
                    newPasswordError = newErr,
                    confirmPasswordError = confirmErr,
                )
            }
            return
        }

        _uiState.update { it.copy(isSubmitting = true, generalError = null) }
        viewModelScope.launch {
            // Sends the snapshot read at the start of submit, so edits made while the request runs
            // are not included.
            val result = repository.changePassword(
                currentPassword = state.currentPassword,
                newPassword = state.newPassword,
                confirmPassword = state.confirmPassword,
            )
            when (result) {
                is ApiResult.Success -> {
                    // Stores the new tokens before showing success; the whole state is then
                    // replaced, which clears the passwords and isSubmitting.
                    sessionManager.updateTokens(result.data.access, result.data.refresh)
                    val message = result.message.ifBlank { "Password changed." }
                    _uiState.update {
                        ChangePasswordUiState(successMessage = message)
                    }
                }
                is ApiResult.Error -> {
                    // Looks up errors by server field name; several messages for one field join
                    // into one string, for example "Too short.\nToo common.".
                    val current = result.fieldErrors["current_password"].joined()
                    val new = result.fieldErrors["new_password"].joined()
                    val confirm = result.fieldErrors["confirm_password"].joined()
                    // A general error is only shown when no field-level error explains the failure.
                    val fieldHandled = current != null || new != null || confirm != null
                    _uiState.update {
                        it.copy(
                            currentPasswordError = current,
                            newPasswordError = new,
                            confirmPasswordError = confirm,
                            generalError = if (fieldHandled) null else result.userMessage(),
                            isSubmitting = false,
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps null and empty lists alike to null, so an empty list never counts as a field error.
     */
    private fun List<String>?.joined(): String? =
        if (this.isNullOrEmpty()) null else joinToString("\n")
}
