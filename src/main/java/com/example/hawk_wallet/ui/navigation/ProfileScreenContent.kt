package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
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
import com.example.hawk_wallet.ui.screens.admin.AdminProfileActions
import com.example.hawk_wallet.ui.screens.admin.AdminProfileScreen
import com.example.hawk_wallet.ui.screens.profile.ProfileViewModel

// ---------------------------------------------------------------------------
// Admin Profile Screen
// ---------------------------------------------------------------------------

/**
 * Host for [AdminProfileScreen].
 *
 * Responsibilities owned here (so the screen stays stateless):
 *  - Construct and scope [ProfileViewModel].
 *  - Watch the back stack entry's SavedStateHandle for "profile_message" and
 *    forward it to the screen.
 *  - Wire every navigation callback.
 *
 * Navigation notes:
 *  - Logout: uses popUpTo(0) to clear the backstack so the user
 *    cannot press back to return to the profile or any admin screen.
 *  - Password change: plain push — the message flows back via SavedStateHandle.
 */
class ProfileScreenContent(
    private val navController: NavHostController,
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
) {

    /**
     * Called on each composition of the route, so anything built here without remember or
     * viewModel is rebuilt on every recomposition.
     */
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {

        // viewModel() keys off LocalViewModelStoreOwner, which a NavHost destination sets to this
        // back stack entry, so one instance lives until the entry is popped.
        val viewModel: ProfileViewModel = viewModel(
            factory = viewModelFactory {
                // The initializer runs only when no instance exists yet; later recompositions
                // reuse the stored one and ignore these arguments.
                initializer {
                    ProfileViewModel(profileRepository, authRepository, sessionManager)
                }
            }
        )

        // ── SavedStateHandle — confirmation message ───────────────────────────
        val message: String? by backStackEntry.savedStateHandle
            .getStateFlow<String?>("profile_message", null)
            .collectAsState()

        // ── Navigation callbacks ──────────────────────────────────────────────

        val actions = AdminProfileActions(
            onBackClick = { navController.popBackStack() },
            onPersonalInfoClick = {
                // Personal info has its own route — navigate and return here via backstack.
                navController.navigate("admin_personal_info")
            },
            onChangePasswordClick = {
                navController.navigate("profile_change_password")
            },
            onLoggedOut = {
                // popUpTo(0) — removes the destinations from the backstack before
                // navigating to login. This prevents the admin from pressing back
                // after logout and re-entering protected admin screens.
                navController.navigate("login") {
                    popUpTo(0)
                }
            },
        )

        // Writing null back to "profile_message" makes the flow emit null, so a message is shown
        // once and not again after recomposition or on returning to this entry.
        AdminProfileScreen(
            viewModel      = viewModel,
            actions        = actions,
            pendingMessage = message,
            onPendingMessageShown = { backStackEntry.savedStateHandle["profile_message"] = null }
        )
    }
}
