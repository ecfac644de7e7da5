/*
 * Shows transaction history as a navigation destination. It builds a TransactionHistoryViewModel
 * from the given HomeRepository and passes it to the screen, with back popping the stack.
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
import com.example.hawk_wallet.ui.screens.home.TransactionHistoryScreen
import com.example.hawk_wallet.ui.screens.home.TransactionHistoryViewModel

/**
 * Transaction History destination.
 * Creates and provides TransactionHistoryViewModel with home repository.
 */
class TransactionHistoryDestination(
    private val navController: NavHostController,
    private val homeRepository: HomeRepository
) {
    /**
     * This class exposes an operator invoke instead of implementing the function type, so it is
     * called like a function from inside a route's content lambda.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // viewModel() scopes the instance to the current ViewModelStoreOwner, the back stack entry
        // inside a NavHost. The factory runs only when no instance exists yet, so later
        // recompositions reuse the one first built from homeRepository.
        val transactionHistoryViewModel = viewModel<TransactionHistoryViewModel>(
            factory = viewModelFactory {
                initializer {
                    TransactionHistoryViewModel(homeRepository)
                }
            }
        )
        TransactionHistoryScreen(
            viewModel = transactionHistoryViewModel,
            onBack = remember(navController) {
                {
                    navController.popBackStack()
                }
            }
        )
    }
}
