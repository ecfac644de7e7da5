/*
 * Shows the forgot-password screen for its route, backed by a ForgotPasswordViewModel built from
 * the AuthRepository given to the class. The only navigation it wires is a back action that pops
 * the stack.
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
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.ui.screens.auth.forgot.ForgotPasswordScreen
import com.example.hawk_wallet.ui.screens.auth.forgot.ForgotPasswordViewModel

internal class ForgotPasswordDestination(
    private val navController: NavHostController,
    private val authRepository: AuthRepository,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val factory = viewModelFactory {
    initializer { ForgotPasswordViewModel(authRepository) }
}
        // viewModel() returns the instance already held by the current ViewModelStoreOwner if
        // there is one. So the factory's initializer, and the hand-off of the repository, happen
        // only when the ViewModel is first created.
        val viewModel: ForgotPasswordViewModel = viewModel(factory = factory)
        ForgotPasswordScreen(
            viewModel = viewModel,
            onBackClick = remember(navController) { { navController.popBackStack() } },
        )
    }
}
