/*
 * Shows the change-password screen for its route. It builds a ChangePasswordViewModel from the
 * repository and session manager given to the class, and it wires the screen's back and success
 * callbacks to the nav controller. On success, the message is stored in the previous back stack
 * entry's saved state under "profile_message" before popping, so the screen returned to can read
 * it.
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
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.ProfileRepository
import com.example.hawk_wallet.ui.screens.profile.ChangePasswordScreen
import com.example.hawk_wallet.ui.screens.profile.ChangePasswordViewModel

internal class ChangePasswordDestination(
    private val navController: NavHostController,
    private val profileRepository: ProfileRepository,
    private val sessionManager: SessionManager,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val factory = viewModelFactory {
    initializer { ChangePasswordViewModel(profileRepository, sessionManager) }
}
        // viewModel() reuses an existing instance from the current ViewModelStoreOwner, so the
        // factory's initializer only runs the first time, not on every recomposition.
        val viewModel: ChangePasswordViewModel = viewModel(factory = factory)
        ChangePasswordScreen(
            viewModel = viewModel,
            onBackClick = remember(navController) { { navController.popBackStack() } },
            onPasswordChanged = remember(navController) {
    { message: String ->
        // Hand the result message back to the screen we return to.
        navController.previousBackStackEntry?.savedStateHandle?.set("profile_message", message)
        // The pop must come after the set, because previousBackStackEntry names the screen below
        // only while this one is still on top.
        navController.popBackStack()
    }
},
        )
    }
}
