package com.example.hawk_wallet.ui.screens.team

/**
 * Immutable state of a paged list: loaded items, paging position and
 * loading / error flags.
 */
data class PagedListUiState<T>(
    val items: List<T> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val loaded: Boolean = false,
    val page: Int = 0,
    val hasNext: Boolean = false,
    val total: Int = 0,
    val errorMessage: String? = null,
)
