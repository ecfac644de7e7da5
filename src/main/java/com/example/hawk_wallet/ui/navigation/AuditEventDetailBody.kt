/*
 * Builds the detail screen for one audit event. Invoking the class creates an
 * AuditEventDetailViewModel through a factory that passes in the repository and the event id. It
 * then hands that view model to AuditEventDetailScreen, whose back action pops the navigation
 * stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.AuditEventDetailScreen
import com.example.hawk_wallet.ui.screens.admin.AuditEventDetailViewModel

internal class AuditEventDetailBody(
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository,
    private val eventId: Long,
) {
    @Composable
    operator fun invoke() {
        val vm: AuditEventDetailViewModel =
            viewModel(
                factory =
                    viewModelFactory {
                        // viewModel returns the instance already held by the current
                        // ViewModelStoreOwner, so this initializer runs only on first creation,
                        // and a later eventId does not replace it.
                        initializer {
                            AuditEventDetailViewModel(adminManagementRepository, eventId)
                        }
                    },
            )
        AuditEventDetailScreen(
            viewModel = vm,
            onBackClick = { navController.popBackStack() },
        )
    }
}
