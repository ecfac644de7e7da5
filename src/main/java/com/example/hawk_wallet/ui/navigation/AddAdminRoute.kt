/*
 * Renders the add-admin destination. The role is collected from SessionManager's flow and passed
 * to SuperAdminOnly, whose content builds an AddAdminViewModel over the repository and shows
 * AddAdminScreen. Back pops the stack, and a successful creation hands over the new account's id,
 * which opens that account's details.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.AddAdminScreen
import com.example.hawk_wallet.ui.screens.admin.AddAdminViewModel
import com.example.hawk_wallet.ui.screens.admin.SuperAdminOnly

internal class AddAdminRoute(
    private val sessionManager: SessionManager,
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Starts as null until roleFlow emits, so SuperAdminOnly first sees a null role; each
        // emission recomposes with the new value.
        val role by sessionManager.roleFlow.collectAsState(initial = null)
        // Remembered per navController so the same lambda instance is passed on every
        // recomposition.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        SuperAdminOnly(role = role, onBackClick = onBack) {
            // The factory runs only when the current ViewModelStoreOwner, normally this back stack
            // entry, holds no AddAdminViewModel yet; recompositions get the existing instance.
            val addAdminVm =
                viewModel<AddAdminViewModel>(
                    factory =
                        viewModelFactory {
                            initializer {
                                AddAdminViewModel(adminManagementRepository)
                            }
                        },
                )
            val onOpenAccount =
                remember(navController) {
                    { id: Long ->
                        // Replace the add-admin screen with the new account's details
                        navController.navigate(HawkRoutes.adminAccountDetails(id)) {
                            // Inclusive also pops the add-admin entry itself, so back from the
                            // details screen returns to whatever lay below it.
                            popUpTo("admin_add_account") { inclusive = true }
                        }
                    }
                }
            AddAdminScreen(
                viewModel = addAdminVm,
                onBackClick = onBack,
                onCreated = onOpenAccount,
            )
        }
    }
}
