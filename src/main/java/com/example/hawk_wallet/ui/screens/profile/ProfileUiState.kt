package com.example.hawk_wallet.ui.screens.profile

/**
 * profile stays null until the first successful load, even after errors.
 */
data class ProfileUiState(
    val isLoading: Boolean = false,
    val profile: ProfileUi? = null,
    val errorMessage: String? = null,
    val isLoggingOut: Boolean = false,
    val loggedOut: Boolean = false
)
