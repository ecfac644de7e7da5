package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Shared load/refresh/paging/filter/search core for the admin list screens.
 *
 * A generation guard drops responses that lost a race against refresh(),
 * and a paginated load error is reported separately without clearing the
 * rows already on screen. Subclasses supply the page fetcher and the item id
 * used to de-duplicate paged results.
 */
abstract class AdminListViewModel<T, F>(initialFilter: F) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminListUiState<T, F>(filter = initialFilter))
    val uiState: StateFlow<AdminListUiState<T, F>> = _uiState

    /**
     * Fetches one page of the screen's list for the current filter/search.
     * Subclasses map their concrete API call into the shared [AdminPage].
     */
    protected abstract suspend fun fetch(filter: F, search: String?, page: Int): ApiResult<AdminPage<T>>

    /** Stable identifier of an item, used to append de-duplicated pages. */
    protected abstract fun idOf(item: T): Long

    private var loadJob: Job? = null
    // Bumped on every refresh/filter change. A load or loadMore whose captured
    // generation differs when its response arrives lost a race and is dropped.
    private var generation = 0

    fun refresh() {
        loadJob?.cancel()
        // The generation is bumped before launching, so a page-1 or loadMore response that still
        // arrives after this call is dropped by the check below, even if cancel() did not stop it
        // in time.
        val gen = ++generation
        // Captured after any reset() done by the caller, so the fetch uses the new filter and
        // search.
        val state = _uiState.value
        _uiState.update { it.copy(isLoading = true, isLoadingMore = false, error = null, paginationError = null) }
        loadJob = viewModelScope.launch {
            when (val result = fetch(state.filter, state.search, 1)) {
                is ApiResult.Success -> {
                    if (gen != generation) return@launch
                    _uiState.update {
                        it.copy(
                            items = result.data.items,
                            page = result.data.page,
                            hasNext = result.data.hasNext,
                            total = result.data.total,
                            isLoading = false,
                            isInitialLoadDone = true,
                        )
                    }
                }
                is ApiResult.Error -> {
                    if (gen != generation) return@launch
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            isInitialLoadDone = true,
                            error = result.userMessage(),
                        )
                    }
                }
            }
        }
    }

    fun loadMore() {
        val state = _uiState.value
        // After reset(), hasNext is false and page is 0, so paging stays off until a refresh
        // succeeds. Overlapping loads are also refused.
        if (!state.hasNext || state.isLoading || state.isLoadingMore) return
        // The generation is read but not bumped. This job is not stored in loadJob, so refresh()
        // cannot cancel it; only the generation check drops its result.
        val gen = generation
        _uiState.update { it.copy(isLoadingMore = true, paginationError = null) }
        viewModelScope.launch {
            when (val result = fetch(state.filter, state.search, state.page + 1)) {
                is ApiResult.Success -> {
                    if (gen != generation) return@launch
                    _uiState.update { current ->
                        val seen = current.items.map { idOf(it) }.toSet()
                        val appended = result.data.items.filterNot { idOf(it) in seen }
                        current.copy(
                            items = current.items + appended,
                            page = result.data.page,
                            hasNext = result.data.hasNext,
                            total = result.data.total,
                            isLoadingMore = false,
                            paginationError = null,
                        )
                    }
                }
                is ApiResult.Error -> {
                    if (gen != generation) return@launch
                    _uiState.update {
                        // Rows already loaded are kept; only the pagination error is shown.
                        it.copy(isLoadingMore = false, paginationError = result.userMessage())
                    }
                }
            }
        }
    }

    /**
     * Chip filter tap. Clearing the loaded rows up front guarantees the chip
     * results render from one stable state instead of interleaving with rows
     * from the filter being left.
     */
    fun selectFilter(filter: F) {
        // Tapping the active chip is a no-op, so it does not reload.
        if (filter == _uiState.value.filter) return
        _uiState.update { it.reset().copy(filter = filter) }
        refresh()
    }

    /** Raw search text, for the field. Applied only on submit, not per keystroke. */
    fun onSearchInputChange(value: String) {
        // Input is capped at 64 characters.
        _uiState.update { it.copy(searchInput = value.take(64)) }
    }

    fun submitSearch() {
        val query = _uiState.value.searchInput.trim()
        // A trimmed query equal to the active search does nothing. For example, "  abc " after
        // "abc" does not reload.
        if (query == _uiState.value.search) return
        _uiState.update { it.reset().copy(search = query) }
        refresh()
    }

    fun clearSearch() {
        val hadSearch = _uiState.value.search.isNotEmpty()
        // The field is always cleared, but the list reloads only if a search was actually applied.
        _uiState.update { it.copy(searchInput = "") }
        if (hadSearch) {
            _uiState.update { it.reset().copy(search = "") }
            refresh()
        }
    }

    // Clears the loaded rows and pagination so a stale page can't interleave
    // with the results of a new filter or search.
    private fun AdminListUiState<T, F>.reset(): AdminListUiState<T, F> = copy(
        items = emptyList(),
        error = null,
        paginationError = null,
        isInitialLoadDone = false,
        total = null,
        page = 0,
        hasNext = false,
    )
}
