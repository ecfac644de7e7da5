package com.example.hawk_wallet.ui.screens.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.OrderRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val INVALID_AMOUNT_FILTER = "invalid_amount_filter"

class OrdersViewModel(private val repository: OrderRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(OrdersUiState())
    val uiState: StateFlow<OrdersUiState> = _uiState

    // Generation counter for in-flight offer loads: a newer selection or refresh makes
    // every older response stale, so only the most recent result may be applied. Paired
    // with cancelling the job so superseded network calls don't keep running.
    private var offersJob: Job? = null
    private var offersRequest = 0

    /** Reloads both offers and orders. */
    fun refresh() {
        refreshOffers()
        refreshOrders()
    }

    fun refreshOffers() = loadOffers(clearList = false)

    /** Applies the filter of a quick-range preset. */
    fun selectQuickRange(preset: OfferAmountPreset) = setFilter(preset.filter)

    /** Clears the amount filter, revealing every offer again. */
    fun clearFilter() = setFilter(OfferAmountFilter.ALL)

    fun openCustomFilter() {
        _uiState.update { it.copy(customAmount = CustomAmountInput.from(it.amountFilter)) }
    }

    fun onCustomMinChange(value: String) {
        // Edits are ignored while the custom filter is closed.
        _uiState.update { it.copy(customAmount = it.customAmount?.copy(min = value.amountDigits())) }
    }

    fun onCustomMaxChange(value: String) {
        _uiState.update { it.copy(customAmount = it.customAmount?.copy(max = value.amountDigits())) }
    }

    fun dismissCustomFilter() {
        _uiState.update { it.copy(customAmount = null) }
    }

    /**
     * Applies the typed range and closes the custom filter. Ignored when the input
     * can't be applied.
     */
    fun applyCustomFilter() {
        val input = _uiState.value.customAmount ?: return
        if (!input.canApply) return
        // Closed before filtering, so the dialog also closes when the range equals the current
        // filter.
        _uiState.update { it.copy(customAmount = null) }
        setFilter(input.toFilter())
    }

    private fun setFilter(filter: OfferAmountFilter) {
        // Re-selecting the active filter neither clears the list nor refetches.
        if (filter == _uiState.value.amountFilter) return
        _uiState.update { it.copy(amountFilter = filter) }
        loadOffers(clearList = true)
    }

    /**
     * Fetches the offers for the active filter. Only the newest request is allowed to
     * update the state; on failure the current list is kept.
     */
    private fun loadOffers(clearList: Boolean) {
        offersJob?.cancel()
        val request = ++offersRequest
        // Captured before launching so the response always pairs with the range it was requested
        // for.
        val filter = _uiState.value.amountFilter
        _uiState.update {
            // A new filter makes the old list wrong, so it is emptied and the error cleared; a
            // plain refresh keeps both visible until the result arrives.
            if (clearList) {
                it.copy(offers = emptyList(), offersLoading = true, offersError = null, offersLoaded = false)
            } else {
                it.copy(offersLoading = true)
            }
        }
        offersJob = viewModelScope.launch {
            val result = repository.offers(filter.minAmount, filter.maxAmount)
            // Cancelling may not stop a call already under way, so a result whose request number
            // has been superseded is dropped here instead of overwriting newer state.
            if (request != offersRequest) return@launch
            // On error the previous list stays and only the message changes; any success clears
            // the error.
            _uiState.update { current ->
                current.copy(
                    offers = (result as? ApiResult.Success)
                        ?.data?.map { it.toUi() } ?: current.offers,
                    offersLoading = false,
                    offersError = (result as? ApiResult.Error)?.let { offersMessage(it) },
                    offersLoaded = true,
                )
            }
        }
    }

    private fun refreshOrders() {
        // A refresh while orders are already loading is skipped, not queued or restarted.
        if (_uiState.value.ordersLoading) return
        _uiState.update { it.copy(ordersLoading = true) }
        viewModelScope.launch {
            val result = repository.orders()
            _uiState.update { current ->
                current.copy(
                    orders = (result as? ApiResult.Success)
                        ?.data?.map { it.toUi() } ?: current.orders,
                    ordersLoading = false,
                    ordersError = (result as? ApiResult.Error)?.userMessage(),
                    ordersLoaded = true,
                )
            }
        }
    }

    /**
     * Maps offer-load failures to user copy, with a specific message for
     * `invalid_amount_filter`.
     */
    private fun offersMessage(error: ApiResult.Error): String =
        if (error.errorCode == INVALID_AMOUNT_FILTER) {
            "This amount range can't be used. Choose another range or show all offers."
        } else {
            error.userMessage()
        }
}
