package com.example.hawk_wallet.ui.screens.admin

/** Form state for adding an admin, with per-field errors plus a general (non-field) error. */
data class AddAdminUiState(
    val name: String = "",
    val mobileNumber: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val nameError: String? = null,
    val mobileError: String? = null,
    val passwordError: String? = null,
    val confirmPasswordError: String? = null,
    val generalError: String? = null,
    val isSubmitting: Boolean = false,
    val createdAdminId: Long? = null
)
