/*
 * Builds the list of recovery requests. It gets a RecoveryRequestsViewModel from the current
 * ViewModelStoreOwner through a factory that supplies the repository. It wires the screen's back
 * action to popBackStack, and a request click to navigation on the route that
 * HawkRoutes.adminRecoveryDetails builds from the clicked id.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.RecoveryRequestsScreen
import com.example.hawk_wallet.ui.screens.admin.RecoveryRequestsViewModel

internal class RecoveryRequestsContent(
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository
) {
    @Composable
    operator fun invoke() {
        val viewModel: RecoveryRequestsViewModel = viewModel(
            factory = viewModelFactory {
                initializer { RecoveryRequestsViewModel(adminManagementRepository) }
            }
        )

        RecoveryRequestsScreen(
            viewModel = viewModel,
            onBackClick = remember(navController) { { navController.popBackStack() } },
            onRequestClick = remember(navController) {
                { requestId: Long -> navController.navigate(HawkRoutes.adminRecoveryDetails(requestId)) }
            }
        )
    }
}
