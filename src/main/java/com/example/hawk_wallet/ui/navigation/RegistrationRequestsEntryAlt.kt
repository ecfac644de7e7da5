/*
 * Gates the registration requests list on the session's role: SuperAdminOnly is given the
 * collected role, a back action that pops the navigation stack, and the list section as its
 * content.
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
fun AnimatedContentScope.RegistrationRequestsEntryAlt(
    sessionManager: SessionManager,
    navController: NavHostController,
    adminManagementRepository: AdminManagementRepository,
    backStackEntry: NavBackStackEntry,
) {
    // Null until roleFlow first emits; each new role value recomposes this entry.
    val role by sessionManager.roleFlow.collectAsState(initial = null)
    // Kept across recompositions unless navController changes; the Boolean from popBackStack is
    // discarded to match the () -> Unit type.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // Content is shown only for the super admin role.
    SuperAdminOnly(role = role, onBackClick = onBack) {
        RegistrationRequestsSection(
            navController = navController,
            adminManagementRepository = adminManagementRepository,
        )
    }
}
