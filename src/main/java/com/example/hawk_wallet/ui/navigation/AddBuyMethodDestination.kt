/*
 * Shows the add-buy-method screen as a navigation destination. It passes the given
 * BuyMethodsViewModel to the screen and pops the back stack both on back and after a save. The
 * class implements the composable (AnimatedContentScope, NavBackStackEntry) content type, so an
 * instance can be given directly as a route's content.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.ui.screens.paymethods.AddBuyMethodScreen
import com.example.hawk_wallet.ui.screens.paymethods.BuyMethodsViewModel

/**
 * Add Buy Method destination.
 */
class AddBuyMethodDestination(
    private val buyMethodsViewModel: BuyMethodsViewModel,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        AddBuyMethodScreen(
            viewModel = buyMethodsViewModel,
            onBackClick = remember(navController) {
                {
                    navController.popBackStack()
                }
            },
            onSaved = remember(navController) {
                {
                    navController.popBackStack()
                }
            }
        )
    }
}
