/*
 * Shows the admin's profile from the shared profile view model and handles refresh, logout and a
 * one-time snackbar message. The public screen collects the view model's state, starts a refresh
 * when it enters composition, reports a finished logout through the actions, and shows any pending
 * message. It then hands plain state and callbacks to a stateless content layer. That layer owns
 * the logout-dialog flag and pull-to-refresh, and its body picks an error, loading or profile
 * layout based on whether a profile has loaded yet.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.screens.profile.LogoutDialog
import com.example.hawk_wallet.ui.screens.profile.ProfileTag
import com.example.hawk_wallet.ui.screens.profile.ProfileUi
import com.example.hawk_wallet.ui.screens.profile.ProfileUiState
import com.example.hawk_wallet.ui.screens.profile.ProfileViewModel
import com.example.hawk_wallet.ui.theme.HawkCoral
import com.example.hawk_wallet.ui.theme.HawkEmerald
import com.example.hawk_wallet.ui.theme.HawkIndigo
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Admin profile screen.
 *
 * Reuses [ProfileViewModel] / [ProfileUiState].
 */
@Composable
fun AdminProfileScreen(
    viewModel: ProfileViewModel,
    actions: AdminProfileActions,
    pendingMessage: String? = null,
    onPendingMessageShown: () -> Unit = {},
) {
    // Each new state emitted by the view model recomposes the screen through this delegated value.
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // Keyed on the flag, so this reruns only when it changes; if the state already says logged out
    // on entry, onLoggedOut fires right away.
    LaunchedEffect(uiState.loggedOut) {
        if (uiState.loggedOut) actions.onLoggedOut()
    }

    // showSnackbar suspends until the snackbar is dismissed or times out, so onPendingMessageShown
    // runs only after it has gone; if pendingMessage changes first, this coroutine is cancelled
    // and the callback is skipped for the old message.
    LaunchedEffect(pendingMessage) {
        if (pendingMessage != null) {
            snackbarHostState.showSnackbar(pendingMessage)
            onPendingMessageShown()
        }
    }

    // View-model methods go down as plain callbacks, so the content composables never reference
    // the view model.
    AdminProfileContent(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onRefresh = viewModel::refresh,
        onLogoutConfirmed = viewModel::logout,
        actions = actions,
    )
}

/**
 * PullToRefreshBox is an experimental Material 3 API, which requires this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AdminProfileContent(
    uiState: ProfileUiState,
    snackbarHostState: SnackbarHostState,
    onRefresh: () -> Unit,
    onLogoutConfirmed: () -> Unit,
    actions: AdminProfileActions,
) {
    // rememberSaveable keeps the dialog open across configuration changes such as rotation.
    var showLogoutDialog by rememberSaveable { mutableStateOf(false) }

    Scaffold(
        topBar = { HawkBackTopBar(title = "Profile", onBackClick = actions.onBackClick) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        PullToRefreshBox(
            // Only show the refresh indicator once a profile is already on screen.
            isRefreshing = uiState.isLoading && uiState.profile != null,
            onRefresh = onRefresh,
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The body only gets a lambda that sets the flag; the dialog itself is composed below,
            // outside the Scaffold.
            AdminProfileContentBody(
                uiState = uiState,
                onRetry = onRefresh,
                actions = actions,
                showLogoutDialog = { showLogoutDialog = true },
            )
        }
    }

    // Confirming closes the dialog before calling logout, and dismissing only closes it; the
    // button then shows its logging-out state until loggedOut triggers onLoggedOut.
    if (showLogoutDialog) {
        LogoutDialog(
            onConfirm = {
                showLogoutDialog = false
                onLogoutConfirmed()
            },
            onDismiss = { showLogoutDialog = false },
        )
    }
}

/** Profile card, account rows and log out; a loader or retry until the profile is loaded. */
@Composable
private fun AdminProfileContentBody(
    uiState: ProfileUiState,
    onRetry: () -> Unit,
    actions: AdminProfileActions,
    showLogoutDialog: () -> Unit,
) {
    // The profile is copied into a local so the else branch can smart-cast it to non-null.
    val profile = uiState.profile
    // The error case is checked before the loading case, so a failed first load shows Retry
    // instead of an endless spinner; once a profile exists, errors no longer replace it.
    when {
        profile == null && uiState.errorMessage != null ->
            CenteredMessage("Couldn't load your profile", uiState.errorMessage, actionLabel = "Retry", onAction = onRetry)
        profile == null -> CenteredLoading()
        else -> Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // For example, a failed pull-to-refresh after a successful load keeps the old profile
            // on screen and adds this banner above it.
            uiState.errorMessage?.let { AuthErrorBanner(message = it) }
            OrderCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    UserInitial(name = profile.name, size = 56.dp)
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text(profile.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
                        Text(
                            profile.mobileNumber,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                TagFlow(modifier = Modifier.padding(top = 12.dp)) {
                    ProfileTag(label = profile.role, color = HawkIndigo)
                    // The tag colour follows isVerified, not the status text, so a verified
                    // profile gets emerald and any other profile gets the muted variant colour.
                    ProfileTag(
                        label = profile.status,
                        color = if (profile.isVerified) HawkEmerald else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            OrderCard(title = "ACCOUNT") {
                ProfileMenuRow("Personal information", actions.onPersonalInfoClick)
                ProfileMenuRow("Change password", actions.onChangePasswordClick)
            }
            // The button is disabled while isLoggingOut is true, so a second logout cannot start;
            // the label below switches to match.
            OutlinedButton(
                onClick = showLogoutDialog,
                enabled = !uiState.isLoggingOut,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = HawkCoral),
                border = BorderStroke(1.dp, HawkCoral),
            ) {
                Text(if (uiState.isLoggingOut) "Logging out…" else "Log out", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

@Composable
private fun ProfileMenuRow(label: String, onClick: () -> Unit) {
    // Padding comes after clickable in the chain, so the touch target and ripple include the
    // vertical padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The icon is decorative, since the row's text label already describes the action.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}

/**
 * Renders in both light and dark themes using only the body, so no Scaffold, view model or real
 * actions are needed.
 */
@PreviewLightDark
@Composable
private fun AdminProfilePreview() {
    Hawk_WalletTheme {
        // The state holds a loaded profile and no error, so the preview exercises the full profile
        // layout rather than the loader.
        AdminProfileContentBody(
            uiState = ProfileUiState(
                profile = ProfileUi("Sample Admin", "9000000002", "Admin", true, "Verified", ""),
            ),
            onRetry = {},
            actions = AdminProfileActions(),
            showLogoutDialog = {},
        )
    }
}
