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
 * Navigation destination content for one audit event, shown only through SuperAdminOnly.
 */
internal class AuditEventDetailRoute(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing arguments bundle and a missing "eventId" key both give 0L, so the body always
        // gets a value.
        val eventId = backStackEntry.arguments?.getLong("eventId") ?: 0L
        // The role is null until roleFlow first emits, so SuperAdminOnly sees null on the first
        // frame.
        val role by sessionManager.roleFlow.collectAsState(initial = null)

        SuperAdminOnly(
            role = role,
            onBackClick = { navController.popBackStack() },
            content = { AuditEventDetailBody(navController, adminManagementRepository, eventId)() },
        )
    }
}
