/*
 * Immutable screen state for choosing a new password: field values and errors, saving and restart
 * flags, and the role stored after success.
 */
package com.example.hawk_wallet.ui.screens.auth.forgot

data class SetNewPasswordUiState(
    val hasSession: Boolean = false,
    val name: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val newPasswordError: String? = null,
    val confirmPasswordError: String? = null,
    val generalError: String? = null,
    val isSaving: Boolean = false,
    val mustRestart: Boolean = false,
    val completedRole: String? = null
)
