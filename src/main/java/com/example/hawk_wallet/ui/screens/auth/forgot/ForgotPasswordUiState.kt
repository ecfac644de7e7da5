package com.example.hawk_wallet.ui.screens.auth.forgot

/** UI state for submitting a password-recovery request from the "Forgot Password" screen. */
data class ForgotPasswordUiState(
    val mobileNumber: String = "",
    val mobileError: String? = null,
    val generalError: String? = null,
    val isSending: Boolean = false,
    val confirmation: String? = null,
)
