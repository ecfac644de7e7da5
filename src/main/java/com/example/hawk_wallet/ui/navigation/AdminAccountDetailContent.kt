/*
 * Shows one admin account's details by building an AdminAccountDetailViewModel from the repository
 * and the adminId given at construction, then passing it to AdminAccountDetailScreen with a back
 * action that pops the navigation stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.AdminAccountDetailScreen
import com.example.hawk_wallet.ui.screens.admin.AdminAccountDetailViewModel

internal class AdminAccountDetailContent(
    private val navController: NavHostController,
    private val adminManagementRepository: AdminManagementRepository,
    private val adminId: Long,
) {
    @Composable
    operator fun invoke() {
        // adminId is read only when the factory runs, which happens when the owner holds no
        // instance yet; an existing view model keeps the id it was built with.
        val vm =
            viewModel<AdminAccountDetailViewModel>(
                factory =
                    viewModelFactory {
                        initializer {
                            AdminAccountDetailViewModel(adminManagementRepository, adminId)
                        }
                    },
            )
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        AdminAccountDetailScreen(viewModel = vm, onBackClick = onBack)
    }
}
