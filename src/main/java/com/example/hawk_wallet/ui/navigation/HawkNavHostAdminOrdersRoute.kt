/*
 * Turns the admin orders back-stack entry into a screen. It reads the filter argument, gets or
 * creates an AdminOrdersViewModel scoped to that entry, and turns screen taps into navigation
 * calls. Opening an order pushes that order's details route, creating an offer pushes a fixed
 * route, and bottom bar selections go to the callback supplied by the host.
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
import com.example.hawk_wallet.ui.components.AdminBottomNavText
import com.example.hawk_wallet.ui.components.AdminNavDestination
import com.example.hawk_wallet.ui.screens.admin.AdminOrderFilter
import com.example.hawk_wallet.ui.screens.admin.AdminOrdersScreen
import com.example.hawk_wallet.ui.screens.admin.AdminOrdersViewModel

// Content of the admin orders destination; the initial filter comes from the "filter" route argument.
internal class HawkNavHostAdminOrdersRoute(
    private val navController: NavHostController,
    private val adminOrderRepository: AdminOrderRepository,
    private val onAdminBottomNavSelect: (AdminNavDestination) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The filter is parsed on every recomposition, but it only reaches the view model when the
        // factory first creates it. Later recompositions reuse the instance already stored for
        // this entry.
        val filter = AdminOrderFilter.fromRoute(backStackEntry.arguments?.getString("filter"))
        val vm: AdminOrdersViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    AdminOrdersViewModel(
                        adminOrderRepository,
                        filter,
                    )
                }
            },
        )
        val onOpenOrder: (Long) -> Unit = { orderId ->
            navController.navigate(HawkRoutes.adminOrderDetails(orderId))
        }
        val onCreateOffer: () -> Unit = {
            navController.navigate("admin_create_offer") {
                launchSingleTop = true
            }
        }
        AdminOrdersScreen(
            vm,
            null,
            onOpenOrder,
            onCreateOffer,
        ) {
            // The trailing lambda fills the screen's last slot with the admin bottom bar, with
            // Orders marked as selected.
            AdminBottomNavText(
                selected = AdminNavDestination.ORDERS,
                onSelect = onAdminBottomNavSelect,
            )
        }
    }
}
