/*
 * Holds the order-status screen's last fetched order, loading flag and error text.
 */
package com.example.hawk_wallet.ui.screens.orders

import com.example.hawk_wallet.ui.model.OrderUiModel

internal data class OrderStatusUiState(
    val order: OrderUiModel? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)
