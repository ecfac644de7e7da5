/*
 * Shows offer details backed by a ClaimViewModel passed in rather than created here. The claim
 * action pushes "choose_payout_method" on top, and back pops this screen.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.ui.screens.orders.ClaimViewModel
import com.example.hawk_wallet.ui.screens.orders.OfferDetailsScreen

internal class OfferDetailsDestination(
    private val claimViewModel: ClaimViewModel,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Each callback is remembered keyed on navController, so the screen gets the same lambda
        // until the controller changes.
        OfferDetailsScreen(
            viewModel = claimViewModel,
            onBackClick = remember(navController) { { navController.popBackStack() } },
            onClaimClick = remember(navController) { { navController.navigate("choose_payout_method") } },
        )
    }
}
