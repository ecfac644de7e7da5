/*
 * Shows one registration request behind SuperAdminOnly. The request id comes from the back stack
 * entry's arguments and the role from SessionManager's flow, and RegistrationRequestDetailSection
 * receives the controller, repository and id.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.SuperAdminOnly

internal class RequestRoute(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A null arguments bundle yields 0L, the same value Bundle.getLong returns for a missing
        // key, so a route without an id reaches the section as 0.
        val requestId = backStackEntry.arguments?.getLong("requestId") ?: 0L
        // Null until the flow's first emission.
        val role by sessionManager.roleFlow.collectAsState(initial = null)
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        SuperAdminOnly(role = role, onBackClick = onBack) {
            RegistrationRequestDetailSection(
                navController = navController,
                adminManagementRepository = adminManagementRepository,
                requestId = requestId,
            )
        }
    }
}
