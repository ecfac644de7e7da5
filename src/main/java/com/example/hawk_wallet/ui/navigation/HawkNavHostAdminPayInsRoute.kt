/*
 * Builds the admin pay-ins screen for one back-stack entry. The status argument is mapped to a
 * filter, an AdminPayInsViewModel is obtained for that entry, and back and item taps become
 * navigation calls. Unlike the orders route, it shows no bottom bar and offers a back action
 * instead.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.ui.screens.admin.AdminPayInFilter
import com.example.hawk_wallet.ui.screens.admin.AdminPayInsScreen
import com.example.hawk_wallet.ui.screens.admin.AdminPayInsViewModel

// Content of the admin pay-ins destination; the initial filter comes from the "status" route argument.
internal class HawkNavHostAdminPayInsRoute(
    private val navController: NavHostController,
    private val adminOrderRepository: AdminOrderRepository,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val apiStatus = backStackEntry.arguments?.getString("status")
        // fromApi gets the raw string, or null when the argument or the bundle is absent. The
        // mapping takes effect only when the view model is created, since later calls reuse the
        // stored instance.
        val filter = AdminPayInFilter.fromApi(apiStatus)
        val vm: AdminPayInsViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    AdminPayInsViewModel(
                        adminOrderRepository,
                        filter,
                    )
                }
            },
        )
        // popBackStack shows the previous entry again; its Boolean result is not used.
        val onBack: () -> Unit = {
            navController.popBackStack()
        }
        val onOpenPayIn: (Long) -> Unit = { id ->
            navController.navigate(HawkRoutes.adminPayInDetails(id))
        }
        AdminPayInsScreen(
            vm,
            onBack,
            onOpenPayIn,
        )
    }
}
