/*
 * Builds the pay-in destination for one order. It creates a PayInViewModel from the order id and
 * two repositories, then gives the screen callbacks that go back, open the order's status, or
 * start a new buy method through a BuyMethodsViewModel that the caller passes in.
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
import com.example.hawk_wallet.data.repository.BuyMethodRepository
import com.example.hawk_wallet.data.repository.OrderRepository
import com.example.hawk_wallet.ui.screens.orders.PayInScreen
import com.example.hawk_wallet.ui.screens.orders.PayInViewModel
import com.example.hawk_wallet.ui.screens.paymethods.BuyMethodsViewModel

internal class PayInEntryContent(
    private val navController: NavHostController,
    private val buyMethodsViewModel: BuyMethodsViewModel,
    private val orderRepository: OrderRepository,
    private val buyMethodRepository: BuyMethodRepository,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // No arguments bundle, or no orderId key, yields 0L.
        val orderId = entry.arguments?.getLong("orderId") ?: 0L
        val vm: PayInViewModel = viewModel(
            factory =
                viewModelFactory {
                    initializer {
                        PayInViewModel(orderRepository, buyMethodRepository, orderId)
                    }
                },
        )
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // popUpTo("orders") pops the destinations above orders before the status screen is pushed,
        // so when orders is on the stack, back from the status screen leads to orders, not to
        // pay-in. Keying on orderId rebuilds the lambda if the id changes.
        val goToOrderStatus = remember(navController, orderId) {
            { navController.navigate(HawkRoutes.orderStatus(orderId)) { popUpTo("orders") } }
        }
        val onAddBuyMethod = remember(buyMethodsViewModel, navController) {
            {
                // The shared view model starts a new method before the add_buy_method destination
                // is pushed.
                buyMethodsViewModel.startNewMethod()
                navController.navigate("add_buy_method")
            }
        }
        PayInScreen(
            viewModel = vm,
            onBackClick = onBack,
            onViewStatus = goToOrderStatus,
            onSubmitted = goToOrderStatus,
            onAddBuyMethod = onAddBuyMethod,
        )
    }
}
