package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.ui.components.AdminNavDestination
import com.example.hawk_wallet.ui.screens.admin.AdminMoreItem
import com.example.hawk_wallet.ui.screens.admin.AdminMoreScreen

// Content of the admin "More" tab; each item opens its own route.
internal class AdminMoreRoute(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
    private val onAdminBottomNavSelect: (AdminNavDestination) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Null until the role is read, so the super-admin shelf stays hidden until then.
        val role by sessionManager.roleFlow.collectAsState(initial = null)
        AdminMoreScreen(
            role = role,
            onItemClick = { item ->
                navController.navigate(
                    when (item) {
                        AdminMoreItem.PAYMENTS -> HawkRoutes.adminPayIns()
                        AdminMoreItem.PAYOUTS -> HawkRoutes.adminPayouts()
                        AdminMoreItem.REPORTS -> HawkRoutes.ADMIN_REPORTS
                        AdminMoreItem.PROFILE -> HawkRoutes.ADMIN_PROFILE
                        AdminMoreItem.REGISTRATIONS -> HawkRoutes.ADMIN_REGISTRATIONS
                        AdminMoreItem.PASSWORD_RECOVERY -> HawkRoutes.ADMIN_RECOVERY_REQUESTS
                        AdminMoreItem.ADMINS -> HawkRoutes.ADMIN_ACCOUNTS
                        AdminMoreItem.AUDIT_LOG -> HawkRoutes.ADMIN_AUDIT_LOG
                        AdminMoreItem.SYSTEM_REPORTS -> HawkRoutes.ADMIN_SYSTEM_REPORT
                    },
                )
            },
            onBottomNavSelect = onAdminBottomNavSelect,
        )
    }
}
