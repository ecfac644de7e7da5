/*
 * Shows one admin order's details for a navigation destination. The order id is read from the back
 * stack entry's arguments. It is passed, with the repository, into a remembered factory for
 * AdminOrderDetailsViewModel. The screen gets a back callback plus the openAdminUser callback
 * supplied by the caller.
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
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.ui.screens.admin.AdminOrderDetailsScreen
import com.example.hawk_wallet.ui.screens.admin.AdminOrderDetailsViewModel

internal class HawkNavHostAdminOrderDetailsRoute(
    private val navController: NavHostController,
    private val openAdminUser: (Long) -> Unit,
    private val adminOrderRepository: AdminOrderRepository
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // If the arguments bundle or the orderId key is missing, this yields 0L instead of
        // failing, and the view model is then built with order id 0.
        val orderId = backStackEntry.arguments?.getLong("orderId") ?: 0L
        // The factory is keyed on orderId as well as the repository, so a different id produces a
        // new factory.
        val factory = remember(adminOrderRepository, orderId) {
            viewModelFactory {
                initializer {
                    AdminOrderDetailsViewModel(
                        adminOrderRepository,
                        orderId
                    )
                }
            }
        }
        val vm: AdminOrderDetailsViewModel = viewModel(factory = factory)
        AdminOrderDetailsScreen(
            vm,
            { navController.popBackStack() },
            openAdminUser
        )
    }
}
