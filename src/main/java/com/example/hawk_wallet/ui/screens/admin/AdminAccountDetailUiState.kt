/*
 * Holds what the admin account detail screen shows: the loaded admin, loading and error flags,
 * status confirmation, and submit feedback.
 */
package com.example.hawk_wallet.ui.screens.admin

data class AdminAccountDetailUiState(
    val admin: AdminAccountUi? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val confirmActive: Boolean? = null,
    val isSubmitting: Boolean = false,
    val actionError: String? = null,
    val message: String? = null,
)
