/*
 * Builds the registration-requests list screen. It gets or creates the list view model from the
 * current ViewModelStoreOwner, then wires the screen's back and row-tap callbacks to the nav
 * controller. Back pops one entry, and a tapped row pushes that request's detail route on top of
 * the list.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.ui.screens.admin.RegistrationRequestsScreen
import com.example.hawk_wallet.ui.screens.admin.RegistrationRequestsViewModel

@Composable
fun RegistrationRequestsSection(
    navController: NavHostController,
    adminManagementRepository: AdminManagementRepository,
) {
    // The factory runs only when the current ViewModelStoreOwner has no
    // RegistrationRequestsViewModel yet; later recompositions reuse that instance and ignore a new
    // repository.
    val vm: RegistrationRequestsViewModel = viewModel(
        factory = InitializerViewModelFactoryBuilder().apply {
            addInitializer(RegistrationRequestsViewModel::class) {
                RegistrationRequestsViewModel(adminManagementRepository)
            }
        }.build(),
    )
    // remember keyed on navController keeps one lambda across recompositions, so the screen
    // receives a stable callback; only a different controller creates a new one.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    // Kept stable per navController; each selected request id opens its own detail route.
    val onSelect = remember(navController) {
        { id: Long -> navController.navigate(HawkRoutes.adminRegistrationDetails(id)) }
    }
    RegistrationRequestsScreen(
        viewModel = vm,
        onBackClick = onBack,
        onRequestClick = onSelect,
    )
}
