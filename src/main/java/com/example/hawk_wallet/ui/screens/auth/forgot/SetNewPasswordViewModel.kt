/*
 * Runs the last step of password recovery. start stores a PasswordChangeTicket and resets the
 * state, and the input handlers clear stale errors. submit validates locally, then sends the
 * ticket's token with both passwords to the repository. Success saves the returned tokens as a
 * session and sets completedRole, a 401 forces a restart, and other errors map onto the fields.
 */
package com.example.hawk_wallet.ui.screens.auth.forgot

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.ui.screens.auth.validateNewPassword
import com.example.hawk_wallet.ui.screens.auth.validatePasswordConfirmation
import com.example.hawk_wallet.ui.screens.auth.login.PasswordChangeTicket

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

private const val HTTP_UNAUTHORIZED = 401

class SetNewPasswordViewModel(
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    /**
     * Holds the recovery token and user details given to start; null means no password change is
     * active.
     */
    private var ticket: PasswordChangeTicket? = null
    private val _uiState = MutableStateFlow(SetNewPasswordUiState())
    val uiState: StateFlow<SetNewPasswordUiState> = _uiState

    /**
     * Replaces any earlier state, so old passwords, errors and flags are all cleared.
     */
    fun start(ticket: PasswordChangeTicket) {
        this.ticket = ticket
        _uiState.value = SetNewPasswordUiState(hasSession = true, name = ticket.name)
    }

    /**
     * Editing a field clears its own error and the general error, but leaves the other field's
     * error in place.
     */
    fun onNewPasswordChange(value: String) = _uiState.update { it.copy(newPassword = value, newPasswordError = null, generalError = null) }
    fun onConfirmPasswordChange(value: String) = _uiState.update { it.copy(confirmPassword = value, confirmPasswordError = null, generalError = null) }

    fun submit() {
        // Without a ticket from start, submit does nothing.
        val ticket = this.ticket ?: return
        val current = _uiState.value
        // Blocks a double submit while a request is running, and any retry after expiry until
        // start or abandon resets the state.
        if (current.isSaving || current.mustRestart) return
        // Both validators run, so every field error shows at once.
        val newPasswordError = validateNewPassword(current.newPassword)
        val confirmationError = validatePasswordConfirmation(current.newPassword, current.confirmPassword)
        if (newPasswordError != null || confirmationError != null) {
            _uiState.update { it.copy(newPasswordError = newPasswordError, confirmPasswordError = confirmationError) }
            return
        }

        // isSaving is set before the launch, so a second tap hits the guard above.
        _uiState.update { it.copy(generalError = null, isSaving = true) }
        viewModelScope.launch {
            when (val result = authRepository.completePasswordRecovery(
                passwordChangeToken = ticket.token,
                newPassword = current.newPassword,
                confirmPassword = current.confirmPassword
            )) {
                is ApiResult.Success -> {
                    // Dropping the field makes later submits return early, while the captured
                    // local ticket still supplies name, role and mobile number below.
                    this@SetNewPasswordViewModel.ticket = null
                    val tokens = result.data
                    sessionManager.saveSession(tokens.access, tokens.refresh, ticket.name, ticket.role)
                    sessionManager.rememberLoginMobile(ticket.mobileNumber)
                    // Clearing the passwords and publishing completedRole tells the screen to move
                    // on.
                    _uiState.update { it.copy(isSaving = false, newPassword = "", confirmPassword = "", completedRole = ticket.role) }
                }
                // 401 means the password change ticket is no longer valid
                is ApiResult.Error -> if (result.statusCode == HTTP_UNAUTHORIZED) {
                    // With the ticket gone and mustRestart set, submit stays blocked.
                    this@SetNewPasswordViewModel.ticket = null
                    _uiState.update { it.copy(
                        isSaving = false,
                        mustRestart = true,
                        generalError = "This password change has expired. Please request password recovery again."
                    ) }
                } else {
                    // Only the first server message per key is shown; for example, an error for
                    // new_password alone shows under that field and leaves generalError null.
                    val newErr = result.fieldErrors["new_password"]?.firstOrNull()
                    val confirmErr = result.fieldErrors["confirm_password"]?.firstOrNull()
                    _uiState.update { it.copy(
                        isSaving = false,
                        newPasswordError = newErr,
                        confirmPasswordError = confirmErr,
                        generalError = if (newErr == null && confirmErr == null) result.message else null
                    ) }
                }
            }
        }
    }

    /**
     * Call this after reacting to completedRole; it resets to defaults, so hasSession becomes
     * false.
     */
    fun consumeCompleted() {
        _uiState.value = SetNewPasswordUiState()
    }

    /**
     * Also drops the ticket, so submit does nothing until start is called again.
     */
    fun abandon() {
        ticket = null
        _uiState.value = SetNewPasswordUiState()
    }

    override fun onCleared() {
        ticket = null
    }
}
