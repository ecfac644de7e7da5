/*
 * Hosts the admin personal-info destination. It builds a PersonalInfoViewModel from the injected
 * profile repository and session manager, then renders PersonalInfoScreen with a back callback
 * that pops the navigation back stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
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

// ---------------------------------------------------------------------------
// Admin Personal Info Screen
// Route: admin_personal_info
// ---------------------------------------------------------------------------

/**
 * Host for [PersonalInfoScreen].
 *
 * Reached from Profile → "Personal Information" (pushes onto backstack);
 * back pops to the previous destination.
 */
class PersonalInfoScreenContent(
    private val navController: NavHostController,
    private val profileRepository: ProfileRepository,
    private val sessionManager: SessionManager,
) {

    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {

        // viewModel() looks up the current ViewModelStoreOwner, which under Navigation Compose is
        // this destination's back stack entry, so the instance lives as long as the entry.
        val viewModel: PersonalInfoViewModel = viewModel(
            factory = viewModelFactory {
                // The initializer runs only when the store has no PersonalInfoViewModel yet, so
                // recompositions reuse the first instance and the dependencies it captured.
                initializer { PersonalInfoViewModel(profileRepository, sessionManager) }
            },
        )

        // ── Navigation callback ───────────────────────────────────────────────
        val onBack: () -> Unit = { navController.popBackStack() }

        // The referral code is hidden on this route, and back pops only this entry, returning to
        // whichever screen pushed it.
        PersonalInfoScreen(viewModel = viewModel, onBackClick = onBack, showReferralCode = false)
    }
}
