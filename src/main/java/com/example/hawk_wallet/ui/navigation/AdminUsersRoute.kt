package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.AdminUserRepository
import com.example.hawk_wallet.ui.components.AdminBottomNavText
import com.example.hawk_wallet.ui.components.AdminNavDestination
import com.example.hawk_wallet.ui.screens.admin.AdminUsersScreen
import com.example.hawk_wallet.ui.screens.admin.AdminUsersViewModel

// Content of the admin users tab; a row opens that user's details.
internal class AdminUsersRoute(
    private val navController: NavHostController,
    private val adminUserRepository: AdminUserRepository,
    private val onAdminBottomNavSelect: (AdminNavDestination) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val vm: AdminUsersViewModel = viewModel(
            factory = viewModelFactory {
                initializer { AdminUsersViewModel(adminUserRepository) }
            },
        )
        AdminUsersScreen(
            vm,
            { userId -> navController.navigate(HawkRoutes.adminUserDetails(userId)) },
        ) {
            AdminBottomNavText(
                selected = AdminNavDestination.USERS,
                onSelect = onAdminBottomNavSelect,
            )
        }
    }
}
