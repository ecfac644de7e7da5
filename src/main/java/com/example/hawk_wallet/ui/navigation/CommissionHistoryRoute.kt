/*
 * Hosts the commission history destination. When invoked as composable content, it builds a view
 * model from the shared team repository, hands it to the screen, and pops the navigation stack on
 * back presses.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.TeamRepository
import com.example.hawk_wallet.ui.screens.team.CommissionHistoryScreen
import com.example.hawk_wallet.ui.screens.team.CommissionHistoryViewModel

internal class CommissionHistoryRoute(
    private val navController: NavHostController,
    private val teamRepository: TeamRepository
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val factory = viewModelFactory {
            initializer { CommissionHistoryViewModel(teamRepository) }
        }
        // viewModel caches the instance in the current ViewModelStoreOwner, so the factory runs
        // only on first creation. Later recompositions reuse that view model even though a new
        // factory object is built each time.
        val vm: CommissionHistoryViewModel = viewModel(factory = factory)
        CommissionHistoryScreen(vm, onBackClick = { navController.popBackStack() })
    }
}
