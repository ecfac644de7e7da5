/*
 * Shows the screen for USDT being unavailable, whose only action, back, pops the navigation stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.ui.screens.usdt.UsdtUnavailableScreen

/**
 * usdt unavailable destination.
 */
internal class UsdtUnavailableDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // The back lambda is remembered on navController, so recompositions reuse it. A different
        // controller produces a new one.
        UsdtUnavailableScreen(
            onBack = remember(navController) {
                {
                    navController.popBackStack()
                }
            }
        )
    }
}
