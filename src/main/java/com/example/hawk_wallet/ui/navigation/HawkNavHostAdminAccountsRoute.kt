/*
 * Shows the admin accounts screen for one navigation destination. A remembered factory builds
 * AdminAccountsViewModel from the repository, and viewModel() binds it to the current owner. The
 * screen gets three callbacks: go back, open an account by id, or open the add-account route.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.AdminAccountsScreen
import com.example.hawk_wallet.ui.screens.admin.AdminAccountsViewModel

internal class HawkNavHostAdminAccountsRoute(
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository
) {
    @Composable
    operator fun invoke() {
        val factory = remember(adminManagementRepository) {
            viewModelFactory {
                initializer { AdminAccountsViewModel(adminManagementRepository) }
            }
        }
        val vm: AdminAccountsViewModel = viewModel(factory = factory)
        // The add-account navigation uses launchSingleTop, so repeated taps do not stack several
        // add screens on top of each other.
        AdminAccountsScreen(
            vm,
            { navController.popBackStack() },
            { id -> navController.navigate(HawkRoutes.adminAccountDetails(id)) },
            { navController.navigate("admin_add_account") { launchSingleTop = true } }
        )
    }
}
