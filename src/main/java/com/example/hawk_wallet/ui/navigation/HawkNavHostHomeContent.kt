/*
 * Builds the home destination by getting a HomeViewModel scoped to this back stack entry and
 * collecting the shared support unread count. Every HomeScreen callback then either navigates to a
 * route or calls one of the open callbacks passed in. Route navigations use launchSingleTop, so a
 * tap whose screen is already on top does not push a second copy.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController

import com.example.hawk_wallet.data.repository.HomeRepository
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.model.QuickAction
import com.example.hawk_wallet.ui.screens.home.HomeActions
import com.example.hawk_wallet.ui.screens.home.HomeScreen
import com.example.hawk_wallet.ui.screens.home.HomeViewModel
import com.example.hawk_wallet.ui.screens.support.SupportUnreadViewModel

/** Home destination content. */
@Composable
internal fun AnimatedContentScope.HawkNavHostHomeContent(
    navController: NavHostController,
    openTeam: () -> Unit,
    openProfile: () -> Unit,
    openSupport: () -> Unit,
    homeRepository: HomeRepository,
    supportUnreadViewModel: SupportUnreadViewModel,
) {
    // Stored in this entry's ViewModelStore; balance_detail reaches the same instance through
    // getBackStackEntry("home").
    val homeViewModel: HomeViewModel = viewModel(
        factory = viewModelFactory {
            initializer { HomeViewModel(homeRepository) }
        },
    )
    // HomeScreen recomposes whenever the unread count changes.
    val supportUnreadCount by supportUnreadViewModel.unreadCount.collectAsState()
    // Keyed on Unit, so it starts once when this destination enters composition and is cancelled
    // when it leaves, not on each recomposition.
    LaunchedEffect(Unit) { observeSupportUnread(supportUnreadViewModel) }
    HomeScreen(
        viewModel = homeViewModel,
        actions =
            HomeActions(
                onSupportClick = openSupport,
                onBalanceDetailClick = {
                    navController.navigate("balance_detail") { launchSingleTop = true }
                },
                onQuickActionClick = { action ->
                    when (action) {
                        QuickAction.USDT -> navController.navigate("usdt") { launchSingleTop = true }
                        QuickAction.ORDER -> navController.navigate("orders") { launchSingleTop = true }
                        // Team has no route here and is delegated to the caller, as invite clicks
                        // are.
                        QuickAction.TEAM -> openTeam()
                        else -> Unit
                    }
                },
                onSeeAllTransactionsClick = {
                    navController.navigate("transaction_history") { launchSingleTop = true }
                },
                onInviteClick = openTeam,
                onNotificationClick = openSupport,
                onBottomNavSelect = { destination ->
                    when (destination) {
                        // Destinations not listed fall to the else branch and do nothing.
                        HawkNavDestination.WALLET -> navController.navigate("wallet") { launchSingleTop = true }
                        HawkNavDestination.ORDERS -> navController.navigate("orders") { launchSingleTop = true }
                        HawkNavDestination.TEAM -> openTeam()
                        HawkNavDestination.PROFILE -> openProfile()
                        else -> {}
                    }
                },
            ),
        supportUnreadCount = supportUnreadCount,
    )
}
