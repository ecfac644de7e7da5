/*
 * Connects the team route to TeamScreen by giving it a TeamViewModel built from the given
 * repository, plus navigation callbacks. Back pops one entry, and seeing all members of a level
 * opens that level's members route. Seeing all commissions opens commission history, and
 * bottom-nav selection passes through unchanged.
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
import com.example.hawk_wallet.data.repository.TeamRepository
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.screens.team.TeamScreen
import com.example.hawk_wallet.ui.screens.team.TeamViewModel

@Composable
internal fun TeamDestination(
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    onTeamBottomNavSelect: (HawkNavDestination) -> Unit,
    teamRepository: TeamRepository,
) {
    val factory = viewModelFactory {
        initializer { TeamViewModel(teamRepository) }
    }
    // As with the factory above, the repository is used only when the owner holds no TeamViewModel
    // yet.
    val teamViewModel: TeamViewModel = viewModel(factory = factory)
    val onHome = remember<() -> Unit>(navController) { { navController.popBackStack() } }
    // Remembered per navController, so TeamScreen gets the same lambda on each recomposition.
    val onMembersLevel = remember(navController) {
        { level: Int ->
            navController.navigate(HawkRoutes.teamMembers(level))
        }
    }
    val onCommissionDetail = remember(navController) {
        { navController.navigate("commission_history") }
    }
    TeamScreen(
        viewModel = teamViewModel,
        onBackClick = onHome,
        onSeeAllMembers = onMembersLevel,
        onSeeAllCommissions = onCommissionDetail,
        onBottomNavSelect = onTeamBottomNavSelect,
    )
}
