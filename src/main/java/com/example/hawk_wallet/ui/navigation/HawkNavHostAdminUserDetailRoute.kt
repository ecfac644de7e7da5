/*
 * Shows one user's admin detail page. The user id from the back-stack entry seeds an
 * AdminUserDetailViewModel, while the session role is observed separately to decide whether
 * super-admin controls apply. Back pops the stack and order taps go to the openAdminOrder callback
 * from the host, so this route builds no order routes itself.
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
import com.example.hawk_wallet.data.repository.AdminUserRepository
import com.example.hawk_wallet.ui.screens.admin.AdminUserDetailScreen
import com.example.hawk_wallet.ui.screens.admin.AdminUserDetailViewModel
import com.example.hawk_wallet.ui.screens.admin.isSuperAdmin

// Content of the admin user detail destination; the user id comes from the "userId" route argument.
internal class HawkNavHostAdminUserDetailRoute(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
    private val openAdminOrder: (Long) -> Unit,
    private val adminUserRepository: AdminUserRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing bundle falls back to 0L, and Bundle.getLong also returns 0L for an absent key,
        // so a userId of 0 means no id was read.
        val userId = backStackEntry.arguments?.getLong("userId") ?: 0L
        val vm: AdminUserDetailViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    AdminUserDetailViewModel(
                        adminUserRepository,
                        userId,
                    )
                }
            },
        )
        // The role starts as null until roleFlow emits, so the first frame computes isSuperAdmin
        // from null and recomposes once the stored role arrives.
        val role by sessionManager.roleFlow.collectAsState(initial = null)
        val isSuperAdmin = isSuperAdmin(role)
        val onBack: () -> Unit = {
            navController.popBackStack()
        }
        AdminUserDetailScreen(
            vm,
            isSuperAdmin,
            onBack,
            openAdminOrder,
        )
    }
}
