/*
 * Shows the audit log screen with a view model built from the repository alone. Back pops the
 * navigation stack. Clicking an event navigates to the route that
 * HawkRoutes.adminAuditEventDetails builds from that event's id, which AuditEventDetailRoute reads
 * back as the "eventId" argument.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.AuditLogScreen
import com.example.hawk_wallet.ui.screens.admin.AuditLogViewModel

internal class AuditLogNoIdBody(
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository,
) {
    @Composable
    operator fun invoke() {
        // The factory runs only when the current ViewModelStoreOwner holds no AuditLogViewModel
        // yet, so recompositions reuse the same instance and its loaded state.
        val vm: AuditLogViewModel =
            viewModel(
                factory =
                    viewModelFactory {
                        initializer {
                            AuditLogViewModel(adminManagementRepository)
                        }
                    },
            )
        AuditLogScreen(
            viewModel = vm,
            onBackClick = { navController.popBackStack() },
            onEventClick = { eventId ->
                navController.navigate(HawkRoutes.adminAuditEventDetails(eventId))
            },
        )
    }
}
