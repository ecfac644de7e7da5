/*
 * Immutable snapshot of the staff inbox screen: active status filter, loaded conversations,
 * loading and error flags, and paging position.
 */
package com.example.hawk_wallet.ui.screens.support

data class AdminSupportInboxUiState(
    val filter: InboxFilter = InboxFilter.OPEN,
    val conversations: List<SupportConversationUi> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
    val loaded: Boolean = false,
    val page: Int = 0,
    val hasNext: Boolean = false,
)
