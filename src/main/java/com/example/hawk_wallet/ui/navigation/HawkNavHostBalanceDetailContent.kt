/*
 * Shows the balance-detail screen backed by the same HomeViewModel instance that the "home" back
 * stack entry owns, so both screens share one state. The home entry is looked up once for each
 * backStackEntry, and back presses pop this destination.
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

import com.example.hawk_wallet.data.repository.HomeRepository
import com.example.hawk_wallet.ui.screens.home.BalanceDetailScreen
import com.example.hawk_wallet.ui.screens.home.HomeViewModel

/** `balance_detail` destination content. */
@Composable
internal fun AnimatedContentScope.HawkNavHostBalanceDetailContent(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    homeRepository: HomeRepository,
) {
    // Reuse the HomeViewModel scoped to the "home" back stack entry.
    val homeBackStackEntry = remember(backStackEntry) { navController.getBackStackEntry("home") }
    // Resolved against the home entry's ViewModelStore, so an existing HomeViewModel is reused;
    // getBackStackEntry throws if no "home" entry is on the back stack.
    val parentHomeViewModel: HomeViewModel = viewModel(
        viewModelStoreOwner = homeBackStackEntry,
        factory = viewModelFactory {
            // Runs only when the home store holds no HomeViewModel yet.
            initializer { HomeViewModel(homeRepository) }
        },
    )
    BalanceDetailScreen(
        viewModel = parentHomeViewModel,
        onBack = { navController.popBackStack() },
    )
}
