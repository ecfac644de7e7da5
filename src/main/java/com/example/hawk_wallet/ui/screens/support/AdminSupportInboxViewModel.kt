/*
 * Holds one inbox state in a StateFlow and drives it with three entry points: refresh loads page 1
 * for the current filter and replaces the list, selectFilter resets everything for a new status
 * and then refreshes, and loadMore requests the page after the stored one and appends it. Each
 * coroutine captures the filter it started with and checks it after the call returns, so a
 * response for an abandoned filter does not overwrite the new filter's list.
 */
package com.example.hawk_wallet.ui.screens.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Staff support inbox: conversations filtered by status, loaded page by page.
 */
class AdminSupportInboxViewModel(
    private val repository: SupportChatRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminSupportInboxUiState())
    /**
     * The public view is read-only; every change goes through _uiState.update.
     */
    val uiState: StateFlow<AdminSupportInboxUiState> = _uiState

    fun refresh() {
        // Repeated refresh calls while a first-page fetch is running are dropped.
        if (_uiState.value.isLoading) return
        val filter = _uiState.value.filter
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val result = repository.adminConversations(filter.apiStatus, 1)
            if (_uiState.value.filter != filter) {
                return@launch // user switched mid-fetch; isLoading belongs to the new filter's fetch
            }
            when (result) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        conversations = result.data.conversations.map { dto -> dto.toUi() },
                        isLoading = false,
                        loaded = true,
                        page = result.data.page,
                        hasNext = result.data.has_next,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // loaded becomes true on failure too, marking that a first-page attempt has
                    // finished.
                    it.copy(isLoading = false, error = result.userMessage(), loaded = true)
                }
            }
        }
    }

    fun selectFilter(filter: InboxFilter) {
        if (filter == _uiState.value.filter) return
        _uiState.update {
            it.copy(
                filter = filter,
                conversations = emptyList(),
                isLoading = false,
                error = null,
                loaded = false,
                page = 0,
                hasNext = false,
            )
        }
        // isLoading was cleared just above so that refresh's guard lets the new filter's fetch
        // start even if the old filter's fetch is still running.
        refresh()
    }

    fun loadMore() {
        val state = _uiState.value
        // Also blocks paging during a refresh, so an append cannot interleave with a page-1
        // replacement.
        if (!state.hasNext || state.isLoading || state.isLoadingMore) return
        val filter = state.filter
        _uiState.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            // Uses the page from the snapshot taken above: with page 2 stored, this asks for page
            // 3.
            val result = repository.adminConversations(filter.apiStatus, state.page + 1)
            when (result) {
                is ApiResult.Success -> _uiState.update { current ->
                    if (current.filter != filter) return@update current.copy(isLoadingMore = false)
                    // For example, with ids a and b listed and the new page returning b and c,
                    // only c is appended.
                    val existing = current.conversations.mapTo(HashSet()) { it.id }
                    // Append only conversations that are not already listed.
                    current.copy(
                        conversations = current.conversations +
                            result.data.conversations.map { it.toUi() }
                                .filter { fresh -> fresh.id !in existing },
                        isLoadingMore = false,
                        page = result.data.page,
                        hasNext = result.data.has_next,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // The list and page stay as they were, so a later loadMore asks for the same
                    // page again.
                    it.copy(isLoadingMore = false, error = result.userMessage())
                }
            }
        }
    }
}
