/*
 * Shows the admin payouts list and seeds its filter from the optional "status" argument. That
 * string becomes an AdminPayoutFilter, which goes through the factory into a view model. Selecting
 * a payout pushes its detail destination, and back pops the stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.ui.screens.admin.AdminPayoutFilter
import com.example.hawk_wallet.ui.screens.admin.AdminPayoutsScreen
import com.example.hawk_wallet.ui.screens.admin.AdminPayoutsViewModel

internal class AdminPayoutsRoute(
	private val navController: NavHostController,
	private val adminOrderRepository: AdminOrderRepository,
) {
	@Composable
	operator fun invoke(
		animatedContentScope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry,
	) {
		// The argument may be null when no status was supplied; fromApi receives it unchanged and
		// decides the starting filter.
		val initialFilter = AdminPayoutFilter.fromApi(backStackEntry.arguments?.getString("status"))
		// The factory only takes effect when no view model exists yet, so initialFilter applies
		// just to the first creation and not to later recompositions.
		val factory = viewModelFactory {
			initializer {
				AdminPayoutsViewModel(
					repository = adminOrderRepository,
					initialFilter = initialFilter,
				)
			}
		}
		val viewModel: AdminPayoutsViewModel = viewModel(factory = factory)
		// Both callbacks are remembered against navController, and a payout click navigates to the
		// route string HawkRoutes.adminPayoutDetails builds from the clicked id.
		AdminPayoutsScreen(
			viewModel = viewModel,
			onBackClick = remember(navController) { { navController.popBackStack(); Unit } },
			onPayoutClick = remember(navController) {
				{ payoutId: Long -> navController.navigate(HawkRoutes.adminPayoutDetails(payoutId)) }
			},
		)
	}
}
