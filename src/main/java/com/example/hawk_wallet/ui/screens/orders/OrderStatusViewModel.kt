/*
 * Loads one order by id for the order-status screen and exposes it as a StateFlow of
 * OrderStatusUiState. Each refresh sets isLoading, fetches through OrderRepository in
 * viewModelScope, then stores the mapped order or a user message and clears isLoading.
 */
package com.example.hawk_wallet.ui.screens.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.OrderRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Re-fetches a single order for the order-status screen. Refresh is
 * single-flight: a call while a fetch is in progress is ignored.
 */
internal class OrderStatusViewModel(
    private val repository: OrderRepository,
    private val orderId: Long,
) : ViewModel() {

    private val _uiState = MutableStateFlow(OrderStatusUiState())
    val uiState: StateFlow<OrderStatusUiState> = _uiState

    fun refresh() {
        // The flag is set before the launch, so a repeat call on the same thread returns here
        // until the fetch ends.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = repository.order(orderId)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(order = result.data.toUi(), isLoading = false, error = null)
                }
                is ApiResult.Error -> _uiState.update {
                    // order is left as it was, so a previously loaded order stays next to the
                    // error.
                    it.copy(
                        isLoading = false,
                        error = result.userMessage(),
                    )
                }
            }
        }
    }
}
