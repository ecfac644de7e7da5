/*
 * Shows the payment methods screen with separate sell and buy view models and wires its
 * navigation. Back pops the stack. The add buttons prepare the matching view model and then open
 * the add route. The bottom bar either returns to home or hands off to callbacks given by the
 * caller. The starting tab comes from the back stack entry's saved state.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.screens.paymethods.BuyMethodsViewModel
import com.example.hawk_wallet.ui.screens.paymethods.PAYMENT_METHODS_TAB_BUY
import com.example.hawk_wallet.ui.screens.paymethods.PaymentMethodsScreen
import com.example.hawk_wallet.ui.screens.paymethods.PaymentMethodsViewModel

/**
 * Payment methods destination built from the given ViewModels and callbacks.
 */
class PaymentMethodsDestination(
    private val paymentMethodsViewModel: PaymentMethodsViewModel,
    private val buyMethodsViewModel: BuyMethodsViewModel,
    private val navController: NavHostController,
    private val openOrders: () -> Unit,
    private val openTeam: () -> Unit,
    private val openProfile: () -> Unit
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // Each callback is remembered with every value it captures as a key. This keeps it stable
        // across recompositions, yet rebuilds it when any of those values changes.
        PaymentMethodsScreen(
            sellViewModel = paymentMethodsViewModel,
            buyViewModel = buyMethodsViewModel,
            onBackClick = remember(navController) {
                {
                    navController.popBackStack()
                }
            },
            onAddSellClick = remember(paymentMethodsViewModel, navController) {
                {
                    // startNewMethod runs before navigate, so the view model is already prepared
                    // when the add_payment_method route is composed.
                    paymentMethodsViewModel.startNewMethod()
                    navController.navigate("add_payment_method")
                }
            },
            onAddBuyClick = remember(buyMethodsViewModel, navController) {
                {
                    // The same order holds here: the buy view model is prepared first, then
                    // add_buy_method is opened.
                    buyMethodsViewModel.startNewMethod()
                    navController.navigate("add_buy_method")
                }
            },
            // Tab index stored in the entry's saved state, 0 when absent.
            initialTab = navBackStackEntry
                .savedStateHandle
                .get<Int>("wallet_tab") ?: PAYMENT_METHODS_TAB_BUY,
            onBottomNavSelect = remember(navController, openOrders, openTeam, openProfile) {
                { destination: HawkNavDestination ->
                    when (destination) {
                        // With inclusive = false, this pops every entry above "home" and leaves
                        // home on top. If "home" is not on the stack, nothing is popped. Any
                        // destination not listed reaches the else branch and does nothing.
                        HawkNavDestination.HOME -> navController.popBackStack("home", inclusive = false)
                        HawkNavDestination.ORDERS -> openOrders()
                        HawkNavDestination.TEAM -> openTeam()
                        HawkNavDestination.PROFILE -> openProfile()
                        else -> Unit
                    }
                }
            }
        )
    }
}
