/*
 * Shows the admin pay-in detail screen for one navigation back-stack entry. It reads the pay-in id
 * argument and builds a view model for that id over the injected repository. It then hands the
 * screen a back action plus order and user callbacks supplied by the caller.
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
import com.example.hawk_wallet.ui.screens.admin.AdminPayInDetailScreen
import com.example.hawk_wallet.ui.screens.admin.AdminPayInDetailViewModel

internal class AdminPayInDetailRoute(
	private val navController: NavHostController,
	private val openAdminOrder: (Long) -> Unit,
	private val openAdminUser: (Long) -> Unit,
	private val adminOrderRepository: AdminOrderRepository,
) {
	@Composable
	operator fun invoke(
		animatedContentScope: AnimatedContentScope,
		backStackEntry: NavBackStackEntry,
	) {
		// If the arguments bundle is null, the id falls back to 0L, and the view model is still
		// created with that id instead of the route failing.
		val payInId = backStackEntry.arguments?.getLong("payInId") ?: 0L
		val factory = viewModelFactory {
			initializer {
				AdminPayInDetailViewModel(
					repository = adminOrderRepository,
					payInId = payInId,
				)
			}
		}
		// The factory runs only when no instance exists yet in the current ViewModelStoreOwner, so
		// recompositions keep the first payInId.
		val viewModel: AdminPayInDetailViewModel = viewModel(factory = factory)
		// The Unit after popBackStack discards its Boolean result so the lambda returns Unit.
		AdminPayInDetailScreen(
			viewModel = viewModel,
			onBackClick = remember(navController) { { navController.popBackStack(); Unit } },
			onOpenOrder = openAdminOrder,
			onOpenUser = openAdminUser,
		)
	}
}
