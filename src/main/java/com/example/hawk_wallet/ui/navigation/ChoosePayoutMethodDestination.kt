package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.ui.screens.orders.ChoosePayoutMethodScreen
import com.example.hawk_wallet.ui.screens.orders.ClaimViewModel

private class ChoosePayoutMethodDestination(
    private val claimViewModel: ClaimViewModel,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Shares the ClaimViewModel passed in, so its state outlives this back stack entry.
        ChoosePayoutMethodScreen(
            viewModel = claimViewModel,
            onBack = remember(navController) { { navController.popBackStack() } },
            onRunClaim = remember(navController) {
    {
        // Navigate first: only then is currentBackStackEntry the new wallet entry that should
        // receive the tab value.
        navController.navigate("wallet")
        // Tell the wallet screen which tab to show.
        navController.currentBackStackEntry?.savedStateHandle?.set("wallet_tab", 1)
    }
},
            onOpenOrders = remember(navController) { { navController.popBackStack("orders", inclusive = false) } },
            onContactOperator = remember(navController) {
    { orderId: Long ->
        navController.navigate(HawkRoutes.payIn(orderId)) { popUpTo("orders") }
    }
},
        )
    }
}
