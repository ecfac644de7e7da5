/*
 * Builds the profile screen for a navigation route, turning each screen action into either a
 * navigation call or a callback passed to the constructor. On composition it obtains a
 * ProfileViewModel and observes the "profile_message" key in the entry's saved state. A non-null
 * value stored there is handed to the screen and reset to null once shown, so each message appears
 * once.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.data.repository.ProfileRepository
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.screens.profile.ProfileActions
import com.example.hawk_wallet.ui.screens.profile.ProfileScreen
import com.example.hawk_wallet.ui.screens.profile.ProfileViewModel

/** Host de [ProfileScreen] + [ProfileViewModel]. */
internal class ProfileDestination(
    private val navController: NavHostController,
    private val openOrders: () -> Unit,
    private val openTeam: () -> Unit,
    private val onProfileBottomNavSelect: (HawkNavDestination) -> Unit,
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // The factory is used only when the current owner has no ProfileViewModel yet; later
        // recompositions reuse the stored instance.
        val vm: ProfileViewModel =
            viewModel(
                factory =
                    viewModelFactory {
                        initializer { ProfileViewModel(profileRepository, authRepository, sessionManager) }
                    },
            )
        // The flow starts at null when the key is absent, and every later set on the same key
        // recomposes this host with the new message.
        val profileMessage by backStackEntry.savedStateHandle
            .getStateFlow<String?>("profile_message", null)
            .collectAsState()
        ProfileScreen(
            viewModel = vm,
            actions =
                ProfileActions(
                    onBackClick = { navController.popBackStack() },
                    onPersonalInfoClick = { navController.navigate("profile_personal_info") },
                    onPaymentMethodsClick = {
                        navController.navigate("wallet") {
                            // launchSingleTop stops a second wallet entry being pushed when wallet
                            // is already on top of the stack.
                            launchSingleTop = true
                        }
                    },
                    onOrdersClick = openOrders,
                    onTeamClick = openTeam,
                    onChangePasswordClick = {
                        navController.navigate("profile_change_password")
                    },
                    onLoggedOut = {
                        navController.navigate("login") {
                            // popUpTo(0) clears the whole back stack, so pressing back from login
                            // cannot return into the profile screens.
                            popUpTo(0)
                        }
                    },
                    onBottomNavSelect = onProfileBottomNavSelect,
                ),
            message = profileMessage,
            onMessageShown = {
                backStackEntry.savedStateHandle.set<String?>("profile_message", null)
            },
        )
    }
}
