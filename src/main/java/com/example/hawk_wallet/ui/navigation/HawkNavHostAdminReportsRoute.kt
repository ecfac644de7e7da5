/*
 * Shows the admin reports screen for a navigation destination. It builds AdminReportsViewModel
 * from the repository through a remembered factory and gives the screen a single back callback.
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
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.AdminReportsScreen
import com.example.hawk_wallet.ui.screens.admin.AdminReportsViewModel

internal class HawkNavHostAdminReportsRoute(
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository
) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val factory = remember(adminManagementRepository) {
            viewModelFactory {
                initializer { AdminReportsViewModel(adminManagementRepository) }
            }
        }
        // viewModel() calls the factory only when no AdminReportsViewModel is stored for the
        // current owner yet, so recompositions reuse the same instance.
        val vm: AdminReportsViewModel = viewModel(factory = factory)
        // The trailing lambda is the screen's back action, and it pops this destination off the
        // navigation stack.
        AdminReportsScreen(vm) { navController.popBackStack() }
    }
}
