/*
 * Holds the Add Admin form in one StateFlow and turns typing and the submit action into new copies
 * of that state. Each change handler stores a normalized value and clears only its own field's
 * error. submit validates a snapshot of the state, marks it submitting, then calls the repository
 * in viewModelScope. The result either records the created id or spreads the server's errors over
 * the fields.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Add Admin screen.
 *
 * Local input validation with inline field errors, a single in-flight guard to
 * prevent double submits, and field errors returned by the server surfaced
 * under the matching input — password mismatch is shown directly below the
 * confirm-password field.
 */
class AddAdminViewModel(
    private val repository: AdminManagementRepository,
) : ViewModel() {

    /**
     * Only this ViewModel writes the state; the screen reads it through uiState.
     */
    private val _uiState = MutableStateFlow(AddAdminUiState())
    val uiState: StateFlow<AddAdminUiState> = _uiState

    fun onNameChange(value: String) {
        // A pasted 200-character name keeps its first 150 characters.
        _uiState.update { it.copy(name = value.take(150), nameError = null) }
    }

    fun onMobileChange(value: String) {
        _uiState.update {
            // Non-digits are dropped before truncating, so "+91 98765 43210" becomes "9198765432".
            it.copy(mobileNumber = value.filter(Char::isDigit).take(10), mobileError = null)
        }
    }

    fun onPasswordChange(value: String) {
        _uiState.update { it.copy(password = value, passwordError = null) }
    }

    fun onConfirmPasswordChange(value: String) {
        _uiState.update { it.copy(confirmPassword = value, confirmPasswordError = null) }
    }

    /** Posts the Add Admin form. No-op while submitting or once the admin was created. */
    fun submit() {
        val state = _uiState.value
        if (state.isSubmitting || state.createdAdminId != null) return

        val nameError = if (state.name.isBlank()) "Enter the admin's full name." else null
        val mobileError = if (!MOBILE_NUMBER.matches(state.mobileNumber)) "Enter a valid 10-digit mobile number." else null
        val passwordError = if (state.password.isEmpty()) "Enter a password." else null
        // Two empty passwords pass this check, but passwordError still stops the submit.
        val confirmError = if (state.confirmPassword != state.password) "Passwords do not match." else null
        // All four errors are written, nulls included, so fields that now pass lose their old
        // message.
        if (nameError != null || mobileError != null || passwordError != null || confirmError != null) {
            _uiState.update {
                it.copy(
                    nameError = nameError,
                    mobileError = mobileError,
                    passwordError = passwordError,
                    confirmPasswordError = confirmError,
                )
            }
            return
        }

        // The flag is set before the launch, so a second tap hits the guard in submit even before
        // the request returns.
        _uiState.update {
            it.copy(isSubmitting = true, generalError = null)
        }
        viewModelScope.launch {
            // Sends the snapshot taken at the start of submit, so edits made while the request
            // runs are not included.
            when (val result = repository.createAdmin(
                name = state.name.trim(),
                mobileNumber = state.mobileNumber,
                password = state.password,
                confirmPassword = state.confirmPassword,
            )) {
                is ApiResult.Success -> _uiState.update {
                    // A non-null createdAdminId makes every later submit a no-op.
                    it.copy(isSubmitting = false, createdAdminId = result.data.id)
                }
                is ApiResult.Error -> {
                    val fieldErrors = result.fieldErrors
                    _uiState.update {
                        // A field missing from fieldErrors gets null, which clears its previous
                        // error.
                        it.copy(
                            isSubmitting = false,
                            nameError = fieldErrors["name"]?.firstOrNull(),
                            mobileError = fieldErrors["mobile_number"]?.firstOrNull(),
                            passwordError = fieldErrors["password"]?.joinToString(" "),
                            confirmPasswordError = fieldErrors["confirm_password"]?.firstOrNull(),
                            generalError = result.userMessage(),
                        )
                    }
                }
            }
        }
    }
}
