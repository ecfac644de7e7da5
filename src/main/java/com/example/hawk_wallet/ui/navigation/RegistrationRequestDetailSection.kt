/*
 * Wires one registration request's detail screen: a view model built from the repository and
 * request id, plus a back action that pops the navigation stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.RegistrationRequestDetailScreen
import com.example.hawk_wallet.ui.screens.admin.RegistrationRequestDetailViewModel

@Composable
fun RegistrationRequestDetailSection(
    navController: NavHostController,
    adminManagementRepository: AdminManagementRepository,
    requestId: Long,
) {
    // viewModel calls this factory only when its owner has no instance yet, so the request id is
    // captured at first creation only.
    val vm: RegistrationRequestDetailViewModel = viewModel(
        factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(RegistrationRequestDetailViewModel::class) {
                RegistrationRequestDetailViewModel(adminManagementRepository, requestId)
            }
        }.build(),
    )
    // Remembered per controller so the screen gets a stable lambda; popBackStack's Boolean result
    // is dropped.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    RegistrationRequestDetailScreen(
        viewModel = vm,
        onBackClick = onBack,
    )
}
