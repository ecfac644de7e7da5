/*
 * Hosts the admin create-offer screen, creating its view model from the order repository and
 * giving it a back action that pops the navigation stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.ui.screens.admin.CreateOfferScreen
import com.example.hawk_wallet.ui.screens.admin.CreateOfferViewModel

/** Content of the create-offer destination. */
internal class CreateOfferEntry(
    private val navController: NavHostController,
    private val adminOrderRepository: AdminOrderRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Created through a factory because the view model needs the repository, and reused across
        // recompositions of this destination.
        val vm: CreateOfferViewModel = viewModel(
            factory = viewModelFactory {
                initializer { CreateOfferViewModel(adminOrderRepository) }
            },
        )
        CreateOfferScreen(
            vm,
            { navController.popBackStack() },
        )
    }
}
