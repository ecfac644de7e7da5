/*
 * Wraps the system report screen in a role check. The role comes from SessionManager's role flow,
 * and the report view model is built only inside the SuperAdminOnly content. Back from either the
 * gate or the report pops one entry. The route object holds its dependencies and is invoked from
 * the nav graph.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.SuperAdminOnly
import com.example.hawk_wallet.ui.screens.admin.SystemReportScreen
import com.example.hawk_wallet.ui.screens.admin.SystemReportViewModel

// System report destination, shown only through SuperAdminOnly like the other super-admin shelves.
internal class SystemReportRoute(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Starts as null until the role flow emits, so SuperAdminOnly first sees no role.
        val role by sessionManager.roleFlow.collectAsState(initial = null)
        val onBack: () -> Unit = { navController.popBackStack() }
        SuperAdminOnly(role = role, onBackClick = onBack) {
            // Created inside the gated content, so no SystemReportViewModel exists unless
            // SuperAdminOnly composes that content; once created it belongs to this back stack
            // entry.
            val vm: SystemReportViewModel = viewModel(
                factory = viewModelFactory {
                    initializer { SystemReportViewModel(adminManagementRepository) }
                },
            )
            SystemReportScreen(vm, onBack)
        }
    }
}
