/*
 * Builds the recovery request detail screen. It gets a RecoveryRequestDetailViewModel from the
 * current ViewModelStoreOwner through a factory that captures the repository and request id. It
 * then passes that view model to the screen along with a back action that pops the navigation
 * stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.RecoveryRequestDetailViewModel
import com.example.hawk_wallet.ui.screens.admin.RecoveryRequestDetailScreen

internal class RecoveryRequestDetailContent(
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository,
    private val requestId: Long
) {
    @Composable
    operator fun invoke() {
        val viewModel: RecoveryRequestDetailViewModel = viewModel(
            factory = viewModelFactory {
                // The initializer runs only when the store has no instance of this view model yet,
                // so the repository and requestId are captured when the instance is first created.
                initializer { RecoveryRequestDetailViewModel(adminManagementRepository, requestId) }
            }
        )

        RecoveryRequestDetailScreen(
            viewModel = viewModel,
            onBackClick = remember(navController) { { navController.popBackStack() } }
        )
    }
}
