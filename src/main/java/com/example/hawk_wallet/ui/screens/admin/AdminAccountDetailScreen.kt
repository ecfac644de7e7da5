/*
 * Renders one admin account's detail view, which loads when it first appears, can be pulled to
 * refresh, and puts activation or deactivation behind a confirmation dialog.
 * AdminAccountDetailScreen collects the view model's state and passes plain values and callbacks
 * to the stateless AdminAccountDetailContent, so the preview can drive the content with a bare
 * state object. The dialog is shown whenever confirmActive is non-null, and its value chooses the
 * wording. Snackbar messages go one way: the state holds a message, the content shows it, then
 * reports back through onMessageShown so the state can drop it.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.PrimaryActionButton
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.HawkCoral

// Error codes for target admins whose status can't be changed.
internal val NOT_CHANGEABLE_CODES: Set<String> = setOf(
    "cannot_manage_own_account",
    "admin_not_manageable"
)

/**
 * Stateful entry point that wires the view model into the dialog and the content; every user
 * action goes back to the view model through method references.
 */
@Composable
fun AdminAccountDetailScreen(
    viewModel: AdminAccountDetailViewModel,
    onBackClick: () -> Unit
) {
    // collectAsState recomposes this function on each new state emission.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, so refresh runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // confirmActive sets both whether the dialog shows and what it does: null hides it, true asks
    // to activate, false to deactivate. If admin is still null, the dialog text falls back to an
    // empty name.
    uiState.confirmActive?.let { activate ->
        StatusDialog(
            name = uiState.admin?.name.orEmpty(),
            activate = activate,
            isSubmitting = uiState.isSubmitting,
            error = uiState.actionError,
            onConfirm = viewModel::confirmStatusChange,
            onDismiss = viewModel::dismissDialog
        )
    }

    AdminAccountDetailContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onRefresh = viewModel::refresh,
        onChangeStatus = viewModel::openStatusDialog,
        onMessageShown = viewModel::messageShown
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminAccountDetailContent(
    uiState: AdminAccountDetailUiState,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onChangeStatus: () -> Unit,
    onMessageShown: () -> Unit
) {
    val admin = uiState.admin
    // remember keeps one host across recompositions, so a snackbar already showing is not lost
    // when the state changes.
    val snackbarHostState = remember { SnackbarHostState() }
    // Shows the message in a snackbar, then clears it from the state.
    uiState.message?.let { msg ->
        LaunchedEffect(msg) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so
            // onMessageShown is called only after the user has had the chance to see it. A new
            // message restarts the effect under its own key.
            snackbarHostState.showSnackbar(msg)
            onMessageShown()
        }
    }

    Scaffold(
        topBar = { HawkBackTopBar(title = "Admin", onBackClick = onBackClick) },
        bottomBar = {
            // Action bar only for admins whose status can be changed.
            if (admin?.canChangeStatus == true) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.background)
                        .navigationBarsPadding()
                        .padding(horizontal = screenHorizontalPadding, vertical = 16.dp)
                ) {
                    // Both buttons call the same onChangeStatus, so the direction comes from the
                    // view model's state and the label only mirrors isActive.
                    if (admin.isActive) {
                        // Coral-stroked outlined button; the confirm
                        // dialog follows the tap.
                        OutlinedButton(
                            onClick = onChangeStatus,
                            modifier = Modifier.fillMaxWidth().height(52.dp),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = HawkCoral),
                            border = BorderStroke(1.dp, HawkCoral),
                            content = { Text("Deactivate Admin", fontWeight = FontWeight.SemiBold) }
                        )
                    } else {
                        PrimaryActionButton(
                            text = "Activate Admin",
                            onClick = onChangeStatus
                        )
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding)
        // The branch order matters: the error screen appears only while nothing has loaded yet.
        // Once an admin is shown, a failed refresh leaves the existing data in place instead of
        // replacing it.
        when {
            admin == null && uiState.error != null -> CenteredMessage(
                title = "Couldn't load this admin",
                message = uiState.error,
                modifier = contentModifier,
                actionLabel = "Retry",
                onAction = onRefresh
            )
            // No admin and no error means the first load is still running.
            admin == null -> CenteredLoading(contentModifier)
            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = contentModifier.fillMaxSize()
            ) {
                // The helper's return value is invoked with the box's scope as its receiver, so
                // that content runs inside the PullToRefreshBox scope.
                AdminAccountDetailPullToRefreshContent(uiState = uiState, admin = admin)(this)
            }
        }
    }
}

/**
 * Confirm dialog for activating or deactivating an admin. The text
 * explains what the status change does; deactivation uses a coral
 * confirm button.
 */
@Composable
private fun StatusDialog(
    name: String,
    activate: Boolean,
    isSubmitting: Boolean,
    error: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // While submitting, both buttons are disabled, so a second confirm can't be sent before the
    // first finishes.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = !isSubmitting,
                colors = if (activate) ButtonDefaults.textButtonColors()
                    else ButtonDefaults.textButtonColors(contentColor = HawkCoral)
            ) {
                Text(
                    when {
                        // isSubmitting is checked first, so the progress label replaces either
                        // action word while a request is in flight.
                        isSubmitting -> "Saving…"
                        activate -> "Activate"
                        else -> "Deactivate"
                    }
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Cancel") }
        },
        title = {
            Text(if (activate) "Activate admin?" else "Deactivate admin?")
        },
        text = {
            Column {
                // The deactivate text is longer because it spells out what changes for the admin's
                // sign-in and open chats and what stays as it is.
                Text(
                    text = if (activate) {
                        "$name will be able to sign in and use the admin panel again."
                    } else {
                        "$name will be signed out and can't sign in until reactivated. " +
                            "Their open support chats move to other active admins; their " +
                            "orders, reviews, payouts, audit and closed chats stay as they are."
                    },
                    style = MaterialTheme.typography.bodyMedium
                )
                // An action error appears under the explanation in coral, matching the deactivate
                // button colour.
                if (error != null) {
                    Text(
                        text = error,
                        color = HawkCoral,
                        modifier = Modifier.padding(top = 8.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    )
}

@Composable
@Preview(showBackground = true)
private fun AdminAccountDetailPreview() {
    // Only admin is set, so every other state field keeps its default, for example isLoading and
    // message.
    Hawk_WalletTheme {
        AdminAccountDetailContent(
            uiState = AdminAccountDetailUiState(admin = previewAdminAccount()),
            onBackClick = {},
            onRefresh = {},
            onChangeStatus = {},
            onMessageShown = {}
        )
    }
}
