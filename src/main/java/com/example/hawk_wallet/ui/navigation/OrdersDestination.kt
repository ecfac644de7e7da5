/*
 * Connects the orders route to OrdersScreen by giving it an OrdersViewModel built from the given
 * repository, plus navigation callbacks. Opening an offer starts the shared claim view model and
 * then navigates to offer details. Opening an order goes to its status route, back pops one entry,
 * and bottom-nav selection passes through unchanged.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.OrderRepository
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.model.OfferUiModel
import com.example.hawk_wallet.ui.screens.orders.ClaimViewModel
import com.example.hawk_wallet.ui.screens.orders.OrdersScreen
import com.example.hawk_wallet.ui.screens.orders.OrdersViewModel

@Composable
internal fun OrdersDestination(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    claimViewModel: ClaimViewModel,
    onOrdersBottomNavSelect: (HawkNavDestination) -> Unit,
    orderRepository: OrderRepository,
) {
    val factory = viewModelFactory {
        initializer { OrdersViewModel(orderRepository) }
    }
    // The factory runs only when this ViewModelStoreOwner holds no OrdersViewModel yet; later
    // recompositions get the stored instance and ignore a new orderRepository.
    val ordersViewModel: OrdersViewModel = viewModel(factory = factory)
    val onOpenOrder = remember(navController) {
        { orderId: Long ->
            navController.navigate(HawkRoutes.orderStatus(orderId))
        }
    }
    val onOpenOffer = remember(claimViewModel, navController) {
        { offer: OfferUiModel ->
            claimViewModel.start(offer)
            // Navigates only after start(offer), so the claim view model already holds the offer
            // when offer details opens.
            navController.navigate("offer_details")
        }
    }
    // The explicit type makes this a Unit callback, dropping the Boolean that popBackStack
    // returns.
    val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
    OrdersScreen(
        viewModel = ordersViewModel,
        onOpenOrder = onOpenOrder,
        onBack = onBack,
        onOpenOffer = onOpenOffer,
        onBottomNavSelect = onOrdersBottomNavSelect,
    )
}
