package com.example.hawk_wallet.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.remote.model.TransactionHistoryData
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.HomeRepository
import com.example.hawk_wallet.ui.model.TransactionUi
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class TransactionHistoryViewModel(
    private val homeRepository: HomeRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(TransactionHistoryUiState())
    val uiState: StateFlow<TransactionHistoryUiState> = _uiState

    /** Cancels a superseded (filter-change) load so its results can never reach the UI. */
    private var loadJob: Job? = null

    /** Bumped on every refresh; competing responses carrying a stale
     *  value are dropped. Plain reads/writes — the only writer is the main-dispatcher
     *  viewModelScope — so no racy read-modify-write. */
    private var generation = 0

    init {
        refresh()
    }

    /**
     * Loads page 1 for the CURRENT filter.
     */
    fun refresh() {
        loadJob?.cancel()
        val gen = ++generation
        // The filter is read once here, so the request and the results match even if the filter
        // changes while the call runs.
        val period = _uiState.value.period
        val type = _uiState.value.type

        _uiState.update {
            it.copy(
                isLoading = true,
                isLoadingMore = false,
                error = null,
                loadMoreError = null,
            )
        }

        loadJob = viewModelScope.launch {
            val result = fetch(period, type, page = 1)
            if (gen != generation) return@launch
            when (result) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        items = result.data.toUi(),
                        page = result.data.page,
                        hasNext = result.data.has_next,
                        total = result.data.total,
                        resolvedStartDate = result.data.start_date,
                        resolvedEndDate = result.data.end_date,
                        isLoading = false,
                        loaded = true,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // Items from before the failure are kept, so a failed refresh leaves the old
                    // list in place.
                    it.copy(
                        isLoading = false,
                        loaded = true,
                        error = result.userMessage(),
                    )
                }
            }
        }
    }

    /**
     * Appends the next page for the CURRENT filter.
     */
    fun loadMore() {
        val current = _uiState.value
        // Blocks a second append and any append while page 1 is still loading; both would request
        // a page number based on stale state.
        if (!current.hasNext || current.isLoading || current.isLoadingMore) return

        val gen = generation
        _uiState.update { it.copy(isLoadingMore = true, loadMoreError = null) }

        viewModelScope.launch {
            val result = fetch(current.period, current.type, current.page + 1)
            // A refresh or filter change in the meantime bumps generation, so this append is
            // dropped instead of mixing pages from different queries. This job is not kept in
            // loadJob, so this check is what stops it.
            if (gen != generation) return@launch
            when (result) {
                is ApiResult.Success -> _uiState.update { state ->
                    val seen = state.items.map { it.id }.toSet()
                    state.copy(
                        items = state.items + result.data.toUi().filter { it.id !in seen },
                        page = result.data.page,
                        hasNext = result.data.has_next,
                        total = result.data.total,
                        isLoadingMore = false,
                    )
                }
                is ApiResult.Error -> _uiState.update {
                    // A failed append keeps the items already loaded and shows the error in
                    // loadMoreError. error stays for failures of page 1.
                    it.copy(isLoadingMore = false, loadMoreError = result.userMessage())
                }
            }
        }
    }

    /**
     * Presets leave the start and end dates unset.
     */
    fun selectPreset(range: HistoryRange) {
        // CUSTOM needs dates, so it must go through selectCustom.
        if (range == HistoryRange.CUSTOM) return
        select(HistoryPeriod(range = range), _uiState.value.type)
    }

    /**
     * The dates are passed through unchanged to the query parameters.
     */
    fun selectCustom(startDate: String, endDate: String) {
        select(
            HistoryPeriod(range = HistoryRange.CUSTOM, startDate = startDate, endDate = endDate),
            _uiState.value.type,
        )
    }

    fun selectType(type: HistoryType) {
        select(_uiState.value.period, type)
    }

    /**
     * Resets the view to the new filter (list, page and messages) and reloads.
     * Re-selecting the active filter is a no-op.
     */
    private fun select(period: HistoryPeriod, type: HistoryType) {
        val current = _uiState.value
        if (period == current.period && type == current.type) return
        // Writing the whole state before refresh() matters: refresh() reads the filter from
        // _uiState, and a fresh state drops the old items, page and messages.
        _uiState.update { TransactionHistoryUiState(period = period, type = type) }
        refresh()
    }

    private suspend fun fetch(
        period: HistoryPeriod,
        type: HistoryType,
        page: Int,
    ): ApiResult<TransactionHistoryData> = homeRepository.getTransactions(
        period.range.apiValue,
        period.startDate,
        period.endDate,
        type.apiValue,
        page,
    )
}

/** Falls back to a synthetic id when the backend sends none. */
private fun TransactionHistoryData.toUi(): List<TransactionUi> =
    transactions.map { dto ->
        dto.toTransactionUi(
            dto.id ?: "${dto.type}-${dto.reference}-${dto.created_at}",
            dto.reference,
        )
    }
