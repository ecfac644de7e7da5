package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.ui.screens.paymethods.PaymentMethodDetailsScreen
import com.example.hawk_wallet.ui.screens.paymethods.PaymentMethodsViewModel

@Composable
internal fun PaymentMethodDetailsDestination(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    model: PaymentMethodsViewModel,
    navController: NavHostController,
) {
    val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
    // Pops everything above "wallet" but keeps wallet itself, so the saved method's form
    // can't be returned to. If "wallet" is absent, nothing is popped.
    val onSaved = remember<() -> Unit>(navController) {
        { navController.popBackStack("wallet", inclusive = false) }
    }
    PaymentMethodDetailsScreen(
        viewModel = model,
        onBackClick = onBack,
        onSaved = onSaved
    )
}
