/*
 * Form state for changing a password: three typed passwords, an error per field, a general error,
 * a submitting flag and a success message.
 */
package com.example.hawk_wallet.ui.screens.profile

data class ChangePasswordUiState(
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val currentPasswordError: String? = null,
    val newPasswordError: String? = null,
    val confirmPasswordError: String? = null,
    val generalError: String? = null,
    val isSubmitting: Boolean = false,
    val successMessage: String? = null,
)
