package com.example.hawk_wallet.ui.screens.auth.login

import com.example.hawk_wallet.data.local.SavedLogin

/**
 * The login screen's whole state. [loggedInRole] and [passwordChangeTicket] are one-shot routing
 * triggers; [savedLogin] holds credentials to offer for saving after a successful login.
 */
data class LoginUiState(
    val mobileNumber: String = "",
    val password: String = "",
    val mobileError: String? = null,
    val passwordError: String? = null,
    val generalError: String? = null,
    val message: String? = null,
    val isLoading: Boolean = false,
    val loggedInRole: String? = null,
    val passwordChangeTicket: PasswordChangeTicket? = null,
    val savedLogin: SavedLogin? = null,
)
