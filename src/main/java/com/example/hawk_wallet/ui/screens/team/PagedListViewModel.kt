package com.example.hawk_wallet.ui.screens.team

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.ApiResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Page size for team list requests. */
private const val PAGE_SIZE = 20

/**
 * Shared load / load-more control for the team list screens. One [uiState], one
 * [refresh] (reload, optionally clearing the list), one [loadMore] — the
 * ViewModels only supply the per-variant [fetch].
 *
 * Paging is server-driven (`page`/`offset`/`pageSize`): [loadMore] asks for the
 * next 20 rows starting at the current item count. [refresh] cancels any
 * in-flight load before starting a new one.
 */
abstract class PagedListViewModel<T> : ViewModel() {

    private val _uiState = MutableStateFlow(PagedListUiState<T>())
    val uiState: StateFlow<PagedListUiState<T>> = _uiState

    private var loadJob: Job? = null

    /** One page as returned by a variant's [fetch]. */
    protected data class Page<E>(
        val items: List<E>,
        val page: Int,
        val hasNext: Boolean,
        val total: Int,
    )

    /**
     * Loads a page of rows for the variant's current query state. [page] is the
     * 1-based page index, [offset] the row offset, [pageSize] the page size.
     */
    protected abstract suspend fun fetch(
        page: Int,
        pageSize: Int,
        offset: Int,
    ): ApiResult<Page<T>>

    /** Reloads from page 1. [clear] also drops the current list. */
    fun refresh(clear: Boolean = false) {
        /**
         * Cancelling first keeps a stale reply from an earlier refresh or append from overwriting
         * the new result.
         */
        loadJob?.cancel()
        /**
         * Without clear the old rows stay visible during the reload; isLoadingMore resets because
         * the cancelled append never finishes.
         */
        _uiState.update { if (clear) PagedListUiState(isLoading = true) else it.copy(isLoading = true, isLoadingMore = false) }
        loadJob = viewModelScope.launch {
            when (val result = fetch(page = 1, pageSize = PAGE_SIZE, offset = 0)) {
                is ApiResult.Success -> _uiState.update {
                    // A fresh state replaces the list rather than appending to it.
                    PagedListUiState(
                        items = result.data.items,
                        isLoading = false,
                        loaded = true,
                        hasNext = result.data.hasNext,
                        page = result.data.page,
                        total = result.data.total,
                        errorMessage = null,
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, loaded = true, errorMessage = result.userMessage()) }
            }
        }
    }

    /** Appends the next page. No-op when there is no next page or a load is running. */
    fun loadMore() {
        val current = _uiState.value
        // Returns while any load is running, so repeated scroll triggers never request the same
        // page twice.
        if (!current.hasNext || current.isLoading || current.isLoadingMore) return
        // Clears any earlier error so a retry starts clean.
        _uiState.update { it.copy(isLoadingMore = true, errorMessage = null) }
        // Kept in loadJob so a later refresh can cancel this append.
        loadJob = viewModelScope.launch {
            val nextPage = current.page + 1
            // Offset is the count of rows already held: with 40 items on page 2, this asks for
            // page 3 at offset 40.
            when (val result = fetch(page = nextPage, pageSize = PAGE_SIZE, offset = current.items.size)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        items = it.items + result.data.items,
                        isLoadingMore = false,
                        hasNext = result.data.hasNext,
                        page = result.data.page,
                        total = result.data.total,
                    )
                }
                is ApiResult.Error -> _uiState.update { it.copy(isLoadingMore = false, errorMessage = result.userMessage()) }
            }
        }
    }
}
