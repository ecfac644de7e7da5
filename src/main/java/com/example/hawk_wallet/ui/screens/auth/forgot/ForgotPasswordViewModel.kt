/*
 * Drives the forgot-password form. Input changes clear old errors, and submit checks the number
 * locally before sending it once to the repository. The reply is mapped into the state flow:
 * success stores the backend's confirmation message, and an error is split between the in-field
 * mobile error and a general error.
 */
package com.example.hawk_wallet.ui.screens.auth.forgot

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.ui.screens.auth.validateMobileNumber
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Submits the user's mobile number to start the password-recovery flow, reflecting either the
 * backend's confirmation message or its errors.
 */
class ForgotPasswordViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ForgotPasswordUiState())
    val uiState: StateFlow<ForgotPasswordUiState> = _uiState

    fun onMobileNumberChange(value: String) {
        _uiState.update { it.copy(mobileNumber = value, mobileError = null, generalError = null) }
    }

    fun submit() {
        val state = _uiState.value
        // Ignores repeated taps while a request is pending.
        if (state.isSending) return

        val mobileError = validateMobileNumber(state.mobileNumber)
        if (mobileError != null) {
            _uiState.update { it.copy(mobileError = mobileError) }
            return
        }

        _uiState.update { it.copy(isSending = true, generalError = null) }
        viewModelScope.launch {
            // Sends the number captured before launch, so edits made while the request is running
            // don't change what was submitted.
            when (val result = authRepository.requestPasswordRecovery(state.mobileNumber)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isSending = false, confirmation = result.message)
                }
                is ApiResult.Error -> _uiState.update {
                    // When the backend reports a mobile_number field error, its first message
                    // shows in the field and the general message is dropped. For example,
                    // {"mobile_number": ["Not registered"]} gives mobileError "Not registered" and
                    // generalError null.
                    it.copy(
                        isSending = false,
                        mobileError = result.fieldErrors["mobile_number"]?.firstOrNull(),
                        generalError = result.message.takeIf { "mobile_number" !in result.fieldErrors },
                    )
                }
            }
        }
    }
}
