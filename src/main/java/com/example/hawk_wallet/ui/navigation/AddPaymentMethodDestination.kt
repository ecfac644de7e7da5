package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.ui.screens.paymethods.AddPaymentMethodScreen
import com.example.hawk_wallet.ui.screens.paymethods.PaymentMethodsViewModel

/** Provider step of adding a SELL method; the shared view model carries the choice to the details step. */
@Composable
internal fun AddPaymentMethodDestination(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    model: PaymentMethodsViewModel,
    navController: NavHostController,
) {
    AddPaymentMethodScreen(
        viewModel = model,
        onBackClick = remember(navController) { { navController.popBackStack() } },
        onContinue = remember(navController) { { navController.navigate(HawkRoutes.PAYMENT_METHOD_DETAILS) } },
    )
}
