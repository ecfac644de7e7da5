package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.profile.LogoutDialog
import com.example.hawk_wallet.ui.screens.profile.ProfileUiState
import com.example.hawk_wallet.ui.screens.profile.ProfileViewModel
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
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // The Unit key refreshes each time the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // Keyed on the flag so navigation fires once when it turns true. It fires again if the screen
    // re-enters composition while the flag is still true.
    LaunchedEffect(uiState.loggedOut) {
        if (uiState.loggedOut) actions.onLoggedOut()
    }

    // Keyed on the message, so a new non-null value shows a snackbar. showSnackbar suspends until
    // the snackbar is dismissed, so the parent is told to clear the message only afterwards. If
    // the message changes first, this effect is cancelled and that callback is skipped.
    LaunchedEffect(pendingMessage) {
        if (pendingMessage != null) {
            snackbarHostState.showSnackbar(pendingMessage)
            onPendingMessageShown()
        }
    }

    AdminProfileContent(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onRefresh = viewModel::refresh,
        onLogoutConfirmed = viewModel::logout,
        actions = actions,
    )
}

@Composable
private fun AdminProfileContent(
    uiState: ProfileUiState,
    snackbarHostState: SnackbarHostState,
    onRefresh: () -> Unit,
    onLogoutConfirmed: () -> Unit,
    actions: AdminProfileActions,
) {
    // Saveable, so an open logout dialog survives configuration changes.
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
            AdminProfileContentBody(
                uiState = uiState,
                onRetry = onRefresh,
                actions = actions,
                showLogoutDialog = { showLogoutDialog = true },
            )
        }
    }

    if (showLogoutDialog) {
        // Confirm hides the dialog before starting logout.
        LogoutDialog(
            onConfirm = {
                showLogoutDialog = false
                onLogoutConfirmed()
            },
            onDismiss = { showLogoutDialog = false },
        )
    }
}

@PreviewLightDark
@Composable
private fun AdminProfilePreview() {
    Hawk_WalletTheme {
    }
}
