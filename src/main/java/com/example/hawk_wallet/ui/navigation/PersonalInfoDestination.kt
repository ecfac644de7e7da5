/*
 * Builds the personal information screen for a navigation route: each composition obtains a
 * PersonalInfoViewModel from the injected repository and session manager, then renders the screen
 * with a back action.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.ProfileRepository
import com.example.hawk_wallet.ui.screens.profile.PersonalInfoScreen
import com.example.hawk_wallet.ui.screens.profile.PersonalInfoViewModel

/** Host de la pantalla de Información Personal. */
internal class PersonalInfoDestination(
    private val navController: NavHostController,
    private val profileRepository: ProfileRepository,
    private val sessionManager: SessionManager,
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // viewModel() keeps one instance per current ViewModelStoreOwner, so the initializer runs
        // only on first creation and recompositions reuse that instance.
        val vm: PersonalInfoViewModel =
            viewModel(
                factory =
                    viewModelFactory {
                        initializer { PersonalInfoViewModel(profileRepository, sessionManager) }
                    },
            )
        // Back pops the top entry, returning to whichever destination sits below this one on the
        // stack.
        PersonalInfoScreen(
            viewModel = vm,
            onBackClick = { navController.popBackStack() },
        )
    }
}
