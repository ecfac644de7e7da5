/*
 * Shows the payout-method picker, backed by a ClaimViewModel passed in rather than created here,
 * and wires its callbacks to the nav controller. Adding a payment method opens "wallet" with the
 * sell tab chosen. Claiming opens the pay-in route for the claimed order.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.ui.screens.orders.ChoosePayoutMethodScreen
import com.example.hawk_wallet.ui.screens.orders.ClaimViewModel
import com.example.hawk_wallet.ui.screens.paymethods.PAYMENT_METHODS_TAB_SELL

internal class ChoosePayoutMethodDestination(
    private val claimViewModel: ClaimViewModel,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Back-to-orders keeps "orders" on the stack and drops everything above it.
        // popUpTo("orders") on claim does the same before pushing pay-in, so back from pay-in
        // lands on orders.
        ChoosePayoutMethodScreen(
            viewModel = claimViewModel,
            onBackClick = remember(navController) { { navController.popBackStack() } },
            onAddPaymentMethod = remember(navController) {
    {
        // navigate runs first so that currentBackStackEntry is the new wallet entry when the tab
        // key is written.
        navController.navigate("wallet")
        // Tell the wallet screen which tab to show.
        navController.currentBackStackEntry?.savedStateHandle?.set("wallet_tab", PAYMENT_METHODS_TAB_SELL)
    }
},
            onBackToOrders = remember(navController) { { navController.popBackStack("orders", inclusive = false) } },
            onClaimed = remember(navController) {
    { orderId: Long ->
        navController.navigate(HawkRoutes.payIn(orderId)) { popUpTo("orders") }
    }
},
        )
    }
}
