/*
 * Puts the recovery request list behind SuperAdminOnly. It collects the session role as Compose
 * state and passes it, with a back action, to SuperAdminOnly. SuperAdminOnly's content lambda
 * constructs a RecoveryRequestsContent and invokes it immediately.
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

internal class RecoveryRequestsRoute(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        // collectAsState starts from null, so SuperAdminOnly receives a null role until roleFlow
        // emits.
        val role by sessionManager.roleFlow.collectAsState(initial = null)
        // Keyed on navController, one lambda instance survives recompositions.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        SuperAdminOnly(role = role, onBackClick = onBack) {
            RecoveryRequestsContent(
                navController = navController,
                adminManagementRepository = adminManagementRepository
            )()
        }
    }
}
