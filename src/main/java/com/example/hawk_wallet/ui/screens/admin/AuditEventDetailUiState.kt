/*
 * Screen state for one audit event: the event, loading flag and error text.
 */
package com.example.hawk_wallet.ui.screens.admin

data class AuditEventDetailUiState(
    val event: AuditEventUi? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)
