/*
 * Decides what the whole app shows: an update gate from AppUpdateViewModel takes priority, then
 * the splash screen, then the navigation host opened at a resolved start route. Two coroutines
 * started from composition feed this choice. One re-runs the update check each time the lifecycle
 * reaches STARTED. The other resolves the start route once from the stored session, refreshing it
 * when the access token is expired or unreadable. Activity-result launchers report back to the
 * view model when the installer or the install-permission settings close.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.compose.rememberNavController
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.remote.JwtExpiry
import com.example.hawk_wallet.data.remote.SessionRefresher
import com.example.hawk_wallet.data.repository.AdminDashboardRepository
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.AdminUserRepository
import com.example.hawk_wallet.data.repository.AppUpdateRepository
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.data.repository.BuyMethodRepository
import com.example.hawk_wallet.data.repository.HomeRepository
import com.example.hawk_wallet.data.repository.OrderRepository
import com.example.hawk_wallet.data.repository.PayoutMethodRepository
import com.example.hawk_wallet.data.repository.ProfileRepository
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.data.repository.TeamRepository
import com.example.hawk_wallet.ui.screens.splash.SplashScreen
import com.example.hawk_wallet.ui.screens.update.AppUpdateEffects
import com.example.hawk_wallet.ui.screens.update.AppUpdateViewModel
import com.example.hawk_wallet.ui.screens.update.ForceUpdateScreen
import com.example.hawk_wallet.ui.screens.update.UpdateCheckFailedScreen
import com.example.hawk_wallet.ui.screens.update.UpdateGate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Root composition: update gate (blocks the app when forced or when the check failed), then the
 * splash/nav graph. The update check runs every time the app comes to the foreground.
 */
@Composable
fun HawkApp(
    authRepository: AuthRepository,
    homeRepository: HomeRepository,
    payoutMethodRepository: PayoutMethodRepository,
    buyMethodRepository: BuyMethodRepository,
    orderRepository: OrderRepository,
    adminOrderRepository: AdminOrderRepository,
    adminDashboardRepository: AdminDashboardRepository,
    adminUserRepository: AdminUserRepository,
    adminManagementRepository: AdminManagementRepository,
    teamRepository: TeamRepository,
    profileRepository: ProfileRepository,
    supportChatRepository: SupportChatRepository,
    appUpdateRepository: AppUpdateRepository,
    sessionManager: SessionManager,
    sessionRefresher: SessionRefresher
) {
    // Null while the stored session loads, so the nav host is never composed with a stale
    // route. The splash screen covers the gap.
    var startDestination by remember { mutableStateOf<String?>(null) }
    // viewModel() returns the existing instance for the current ViewModelStoreOwner across
    // recompositions and configuration changes, so the initializer runs only when none exists yet.
    val updateViewModel: AppUpdateViewModel = viewModel(
        factory = viewModelFactory {
            initializer { AppUpdateViewModel(appUpdateRepository) }
        }
    )
    // Each new uiState value recomposes this function; only its gate field decides which branch of
    // the when below is shown.
    val updateState by updateViewModel.uiState.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current

    // repeatOnLifecycle starts the block each time the lifecycle enters STARTED and cancels it
    // when it drops below. As a result, onForeground runs on every return to the foreground, not
    // just at launch. Keying on lifecycleOwner restarts the effect if the owner changes.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            updateViewModel.onForeground()
        }
    }
    // The result code and data are ignored; any return from the launched activity just calls
    // onInstallerClosed.
    val installerLauncher = rememberLauncherForActivityResult(StartActivityForResult()) {
        updateViewModel.onInstallerClosed()
    }
    // Likewise, any return from the settings screen calls onInstallPermissionSettingsClosed,
    // whatever the user did there.
    val settingsLauncher = rememberLauncherForActivityResult(StartActivityForResult()) {
        updateViewModel.onInstallPermissionSettingsClosed()
    }
    // The launchers are created here, outside the when, so they stay registered whichever screen
    // is showing.
    AppUpdateEffects(updateViewModel, installerLauncher, settingsLauncher)

    // The Unit key runs this once while HawkApp stays in composition. Writing startDestination
    // triggers the recomposition that can leave the splash screen.
    LaunchedEffect(Unit) {
        startDestination = resolveStartDestination(sessionManager, sessionRefresher)
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // A local copy is needed because the delegated var cannot be smart-cast; this is what lets
        // the else branch pass it as a non-null String.
        val destination = startDestination
        // Branch order sets priority. For example, gate FORCED with destination "login" still
        // shows ForceUpdateScreen, and the nav host is not composed.
        when {
            updateState.gate == UpdateGate.FORCED -> {
                ForceUpdateScreen(
                    state = updateState,
                    onUpdate = updateViewModel::startUpdate,
                    onOpenInstallSettings = updateViewModel::openInstallPermissionSettings,
                    onRetryCheck = updateViewModel::retryCheck,
                    modifier = Modifier.fillMaxSize()
                )
            }
            updateState.gate == UpdateGate.CHECK_FAILED -> {
                UpdateCheckFailedScreen(
                    state = updateState,
                    onRetryCheck = updateViewModel::retryCheck,
                    onContinue = updateViewModel::continueWithoutCheck,
                    modifier = Modifier.fillMaxSize()
                )
            }
            // The splash screen covers either pending task: a resolved destination still waits
            // here while the gate is CHECKING.
            destination == null || updateState.gate == UpdateGate.CHECKING -> {
                SplashScreen(modifier = Modifier.fillMaxSize())
            }
            else -> {
                // Because it is remembered inside this branch, a later switch to a gate screen
                // drops the controller and its back stack. Coming back creates a fresh one at
                // destination.
                val navController = rememberNavController()
                HawkNavHost(
                    navController = navController,
                    authRepository = authRepository,
                    homeRepository = homeRepository,
                    payoutMethodRepository = payoutMethodRepository,
                    buyMethodRepository = buyMethodRepository,
                    orderRepository = orderRepository,
                    adminOrderRepository = adminOrderRepository,
                    adminDashboardRepository = adminDashboardRepository,
                    adminUserRepository = adminUserRepository,
                    adminManagementRepository = adminManagementRepository,
                    teamRepository = teamRepository,
                    profileRepository = profileRepository,
                    supportChatRepository = supportChatRepository,
                    sessionManager = sessionManager,
                    startDestination = destination
                )
            }
        }
    }
}

/**
 * Runs on the LaunchedEffect's coroutine; only the refresh call is moved to Dispatchers.IO.
 */
private suspend fun resolveStartDestination(
    sessionManager: SessionManager,
    sessionRefresher: SessionRefresher
): String {
    // No stored session means there is nothing to refresh, so the user starts at login without any
    // network call.
    val session = sessionManager.restoreSession() ?: return "login"
    // A readable, unexpired token goes straight to the role's route. Otherwise a refresh is
    // attempted, and the route still comes from the stored session's role unless the session has
    // ended.
    if (!JwtExpiry.isExpiredOrUnreadable(session.accessToken)) {
        return HawkRoutes.destinationForRole(session.role)
    }

    // Only an ended session sends the user back to login; any other refresh outcome keeps the role route.
    return when (withContext(Dispatchers.IO) { sessionRefresher.refresh(session.accessToken) }) {
        is SessionRefresher.Outcome.SessionEnded -> "login"
        else -> HawkRoutes.destinationForRole(session.role)
    }
}
