/*
 * Builds the order-status destination: it reads the order id from the back-stack entry, gets an
 * OrderStatusViewModel for that id, and wires the screen's back and pay actions to the navigation
 * controller.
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
import com.example.hawk_wallet.ui.screens.orders.OrderStatusScreen
import com.example.hawk_wallet.ui.screens.orders.OrderStatusViewModel

internal class OrderStatusEntryContent(
    private val navController: NavHostController,
    private val orderRepository: OrderRepository,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing arguments bundle gives 0L, and Bundle.getLong also returns 0L when the key is
        // absent.
        val orderId = entry.arguments?.getLong("orderId") ?: 0L
        val vm: OrderStatusViewModel = viewModel(
            factory =
                viewModelFactory {
                    // The initializer runs only when the view-model store has no
                    // OrderStatusViewModel yet, so orderId is captured when the view model is
                    // first created.
                    initializer { OrderStatusViewModel(orderRepository, orderId) }
                },
        )
        // Each callback is remembered against navController, so the screen gets the same lambdas
        // across recompositions.
        OrderStatusScreen(
            viewModel = vm,
            onBackClick = remember(navController) { { navController.popBackStack() } },
            onPayClick = remember(navController) { { id: Long -> navController.navigate(HawkRoutes.payIn(id)) } },
        )
    }
}
