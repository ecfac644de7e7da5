/*
 * Holds immutable UI state for one recovery request's detail view, with separate fields for the
 * approve and reject dialogs.
 */
package com.example.hawk_wallet.ui.screens.admin

/**
 * Defaults describe an idle state: no request loaded, both dialogs closed, text inputs blank and
 * every error null.
 */
data class RecoveryRequestDetailUiState(
    val request: RecoveryRequestUi? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val approveOpen: Boolean = false,
    val method: VerificationMethod? = null,
    val note: String = "",
    val ownershipConfirmed: Boolean = false,
    val approveError: String? = null,
    val rejectOpen: Boolean = false,
    val rejectReason: String = "",
    val rejectReasonError: String? = null,
    val isSubmitting: Boolean = false,
    val actionError: String? = null,
    val issued: IssuedTemporaryPassword? = null,
    val message: String? = null,
)
