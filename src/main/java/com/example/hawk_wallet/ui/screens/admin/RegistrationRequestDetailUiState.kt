/*
 * Holds the registration-request detail screen's state: loading, approve confirmation, the reject
 * dialog with its reason and validation error, submission progress and messages.
 */
package com.example.hawk_wallet.ui.screens.admin

data class RegistrationRequestDetailUiState(
    val request: RegistrationRequestUi? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val confirmApprove: Boolean = false,
    val rejectOpen: Boolean = false,
    val rejectReason: String = "",
    val rejectReasonError: String? = null,
    val isSubmitting: Boolean = false,
    val actionError: String? = null,
    val message: String? = null,
)
