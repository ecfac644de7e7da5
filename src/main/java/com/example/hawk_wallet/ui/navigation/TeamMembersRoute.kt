/*
 * Hosts the team members destination. It reads an optional numeric level from the route arguments,
 * builds a view model from the team repository and that level, and shows the screen with back
 * navigation popping the stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.TeamRepository
import com.example.hawk_wallet.ui.screens.team.TeamMembersScreen
import com.example.hawk_wallet.ui.screens.team.TeamMembersViewModel

internal class TeamMembersRoute(
    private val navController: NavHostController,
    private val teamRepository: TeamRepository
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle, a missing "level" key or non-numeric text such as "abc" each
        // yield null, while "2" yields 2.
        val levelArg = backStackEntry.arguments?.getString("level")?.toIntOrNull()
        val factory = viewModelFactory {
            initializer { TeamMembersViewModel(teamRepository, levelArg) }
        }
        val vm: TeamMembersViewModel = viewModel(factory = factory)
        TeamMembersScreen(vm, onBackClick = { navController.popBackStack() })
    }
}
