/*
 * Gates the audit log behind a role check. The role is collected from the session's role flow and
 * passed to SuperAdminOnly, together with a back action and the AuditLogNoIdBody as content.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.SuperAdminOnly

/**
 * Audit log destination without an admin id. It uses the same SuperAdminOnly gate as
 * AuditEventDetailRoute, but its body takes no id.
 */
internal class AuditLogNoIdRoute(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Until roleFlow emits, role is null, so SuperAdminOnly first composes with a null role.
        val role by sessionManager.roleFlow.collectAsState(initial = null)

        // Each composition of the content makes a new AuditLogNoIdBody, which holds only
        // references, while viewModel keeps the same view model across them.
        SuperAdminOnly(
            role = role,
            onBackClick = { navController.popBackStack() },
            content = { AuditLogNoIdBody(navController, adminManagementRepository)() },
        )
    }
}
