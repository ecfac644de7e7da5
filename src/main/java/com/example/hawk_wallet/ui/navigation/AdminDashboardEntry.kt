/*
 * Renders the admin dashboard destination by collecting the signed-in user's name and role from
 * the session manager, getting a dashboard view model built from the injected repository, and
 * passing both to the dashboard screen. Every callback the screen can fire is assembled here into
 * one actions object, so the screen itself never touches navigation.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.AdminDashboardRepository
import com.example.hawk_wallet.ui.components.AdminNavDestination
import com.example.hawk_wallet.ui.screens.admin.AdminDashboardActions
import com.example.hawk_wallet.ui.screens.admin.AdminDashboardScreen
import com.example.hawk_wallet.ui.screens.admin.AdminDashboardViewModel
import com.example.hawk_wallet.ui.screens.admin.AdminPayInFilter
import com.example.hawk_wallet.ui.screens.admin.AdminPayoutFilter

/** Content of the admin dashboard destination. */
internal class AdminDashboardEntry(
    private val sessionManager: SessionManager,
    private val openAdminProfile: () -> Unit,
    private val navController: NavHostController,
    private val openAdminTab: (String) -> Unit,
    private val onAdminBottomNavSelect: (AdminNavDestination) -> Unit,
    private val adminDashboardRepository: AdminDashboardRepository,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Both flows start as null, so the first composition runs before the session values arrive
        // and recomposes once each flow emits.
        val userNameS = sessionManager.userNameFlow.collectAsState(initial = null)
        val roleS = sessionManager.roleFlow.collectAsState(initial = null)
        // The factory only runs when no view model exists yet for the current owner, so
        // recompositions reuse the same instance and repository.
        val vm: AdminDashboardViewModel = viewModel(
            factory = viewModelFactory {
                initializer { AdminDashboardViewModel(adminDashboardRepository) }
            },
        )
        // A missing name or role becomes an empty string, so the screen always receives non-null
        // text, including on the first frame.
        val userName = userNameS.value ?: ""
        val role = roleS.value ?: ""
        // Pay-ins and payouts are opened through the nav controller with a preset status filter,
        // while orders and the support inbox go through the tab callback.
        AdminDashboardScreen(
            vm,
            userName,
            role,
            AdminDashboardActions(
                openAdminProfile,
                { navController.navigate(HawkRoutes.adminPayIns(AdminPayInFilter.UNDER_REVIEW.apiStatus)) },
                { navController.navigate(HawkRoutes.adminPayouts(AdminPayoutFilter.PENDING.apiStatus)) },
                { openAdminTab(HawkRoutes.adminOrders("AWAITING_ACTION")) },
                { openAdminTab("admin_support_inbox") },
                onAdminBottomNavSelect,
            ),
        )
    }
}
