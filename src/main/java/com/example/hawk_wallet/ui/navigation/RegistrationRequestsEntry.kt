/*
 * Shows the registration requests list behind a role gate: the role collected from the session
 * manager is passed to SuperAdminOnly, which decides whether the list section appears, and back
 * pops the navigation stack.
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

@Composable
fun AnimatedContentScope.RegistrationRequestsEntry(
    sessionManager: SessionManager,
    navController: NavHostController,
    adminManagementRepository: AdminManagementRepository,
    backStackEntry: NavBackStackEntry,
) {
    // Role starts as null and updates as roleFlow emits, recomposing the gate with each new value.
    val role by sessionManager.roleFlow.collectAsState(initial = null)
    // Remembered per controller, so the gate receives the same back lambda across recompositions.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // Content is shown only for the super admin role.
    SuperAdminOnly(role = role, onBackClick = onBack) {
        RegistrationRequestsSection(
            navController = navController,
            adminManagementRepository = adminManagementRepository,
        )
    }
}
