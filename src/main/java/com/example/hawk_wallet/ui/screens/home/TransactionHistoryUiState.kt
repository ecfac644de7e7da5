package com.example.hawk_wallet.ui.screens.home

import com.example.hawk_wallet.ui.model.TransactionUi

/**
 * UI state for the paginated transaction history. [hasNext] tells whether
 * more pages can be fetched.
 */
data class TransactionHistoryUiState(
    val period: HistoryPeriod = HistoryPeriod(),
    val type: HistoryType = HistoryType.ALL,
    /** Items accumulated across all pages fetched so far. */
    val items: List<TransactionUi> = emptyList(),
    /** Highest page fetched so far; 0 means nothing loaded yet. */
    val page: Int = 0,
    /** True if more pages are available. */
    val hasNext: Boolean = false,
    val total: Int? = null,
    val resolvedStartDate: String? = null,
    val resolvedEndDate: String? = null,
    val isLoading: Boolean = false,
    /** Separate flag for the next-page fetch. */
    val isLoadingMore: Boolean = false,
    val loaded: Boolean = false,
    val error: String? = null,
    /** Error from a failed next-page fetch (initial-load [error] stays independent). */
    val loadMoreError: String? = null,
)
