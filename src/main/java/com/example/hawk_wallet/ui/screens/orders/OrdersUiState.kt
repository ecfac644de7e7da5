/*
 * Keeps each list's loading, error and loaded flags separate so offers and orders can finish
 * independently, and computes combined flags from them.
 */
package com.example.hawk_wallet.ui.screens.orders

import com.example.hawk_wallet.ui.model.OfferUiModel
import com.example.hawk_wallet.ui.model.OrderUiModel

/** State of the orders screen: offers plus the order feed. */
data class OrdersUiState(
    val offers: List<OfferUiModel> = emptyList(),
    val orders: List<OrderUiModel> = emptyList(),
    val offersLoading: Boolean = false,
    val ordersLoading: Boolean = false,
    val offersError: String? = null,
    val ordersError: String? = null,
    val offersLoaded: Boolean = false,
    val ordersLoaded: Boolean = false,
    val amountFilter: OfferAmountFilter = OfferAmountFilter.ALL,
    val customAmount: CustomAmountInput? = null,
) {
    /**
     * True while either list is still fetching.
     */
    val isLoading: Boolean get() = offersLoading || ordersLoading
    /**
     * True only once both lists have completed a load; a failed load also counts, because the view
     * model sets the loaded flag on error too.
     */
    val loaded: Boolean get() = offersLoaded && ordersLoaded
}
