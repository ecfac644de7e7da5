/*
 * Shows an admin one payout. The stateful screen collects the view model's UI state, starts a
 * load, opens whichever of three dialogs the state names, and hands state and callbacks to a
 * stateless content composable. That content chooses between an error message, a loading spinner
 * and a pull-to-refresh body, shows one-off messages as snackbars, and offers Cancel and Mark Paid
 * only while the payout is pending. Every user action goes back through a view model method
 * reference, so the dialogs and the action bar never change state themselves.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.PayoutStatusChip
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.PayoutStatus
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Connects the view model to the dialogs and the stateless content, while navigation to orders and
 * users stays with the caller.
 */
@Composable
fun AdminPayoutDetailScreen(
    viewModel: AdminPayoutDetailViewModel,
    onBackClick: () -> Unit,
    onOpenOrder: (Long) -> Unit,
    onOpenUser: (Long) -> Unit,
) {
    // The `by` delegate reads the latest state, so each new emission from the view model
    // recomposes this screen.
    val uiState by viewModel.uiState.collectAsState()

    // Load the payout once when the screen enters composition.
    LaunchedEffect(Unit) {
        // The same refresh method is also passed below as the pull-to-refresh and Retry action, so
        // the first load and every reload go through one call.
        viewModel.refresh()
    }

    val payout = uiState.payout

    // The dialogs need payout fields such as the amount, so no dialog is drawn until a payout has
    // loaded, even when uiState.dialog is already set.
    if (payout != null) {
        // Because dialog is a single value, at most one dialog shows at a time, and null shows
        // none.
        when (uiState.dialog) {
            PayoutDetailDialog.MARK_PAID -> MarkPayoutPaidDialog(
                amount = payout.amount,
                upiId = payout.upiId.orEmpty(),
                utr = uiState.utr,
                utrError = uiState.utrError,
                isSubmitting = uiState.isSubmitting,
                error = uiState.actionError,
                onUtrChange = viewModel::onUtrChange,
                onMarkPaid = viewModel::markPaid,
                onDismiss = viewModel::dismissDialog,
            )

            PayoutDetailDialog.CANCEL -> CancelPayoutDialog(
                amount = payout.amount,
                reason = uiState.cancellationReason,
                reasonError = uiState.cancellationReasonError,
                isSubmitting = uiState.isSubmitting,
                error = uiState.actionError,
                onReasonChange = viewModel::onCancellationReasonChange,
                onCancel = viewModel::cancel,
                onDismiss = viewModel::dismissDialog,
            )

            // The QR dialog has its own loading and error fields, separate from the actionError
            // shared by the mark-paid and cancel dialogs.
            PayoutDetailDialog.QR -> PayoutQrDialog(
                isLoading = uiState.isQrLoading,
                error = uiState.qrError,
                image = uiState.qrImage,
                onDismiss = viewModel::dismissDialog,
            )

            null -> Unit
        }
    }

    // The content is drawn in every state, and any open dialog appears over it.
    AdminPayoutDetailContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onRefresh = viewModel::refresh,
        onOpenOrder = onOpenOrder,
        onOpenUser = onOpenUser,
        onOpenQr = viewModel::openQr,
        onOpenMarkPaid = viewModel::openMarkPaid,
        onOpenCancel = viewModel::openCancel,
        onMessageShown = viewModel::messageShown,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminPayoutDetailContent(
    uiState: AdminPayoutDetailUiState,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onOpenOrder: (Long) -> Unit,
    onOpenUser: (Long) -> Unit,
    onOpenQr: () -> Unit,
    onOpenMarkPaid: () -> Unit,
    onOpenCancel: () -> Unit,
    onMessageShown: () -> Unit,
) {
    val payout = uiState.payout
    // remember keeps the same host across recompositions, so a snackbar that is showing is not
    // dropped.
    val snackbarHostState = remember { SnackbarHostState() }
    // The effect is keyed by the message text. showSnackbar suspends until the snackbar is
    // dismissed or times out, and only then does onMessageShown run so the message can be cleared.
    // If a different message arrives first, the running effect is cancelled and the new message
    // starts.
    uiState.message?.let { message ->
        LaunchedEffect(message) {
            snackbarHostState.showSnackbar(message)
            onMessageShown()
        }
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            HawkBackTopBar(
                title = if (payout == null) "Payout" else "Payout #${payout.id}",
                onBackClick = onBackClick,
            )
        },
        bottomBar = {
            if (uiState.isPending) {
                AdminActionBar(
                    secondaryLabel = "Cancel",
                    onSecondary = onOpenCancel,
                    primaryLabel = "Mark Paid",
                    onPrimary = onOpenMarkPaid,
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        val mod = Modifier.padding(innerPadding)

        // The error case is checked first, and only while no payout is loaded. A refresh that
        // fails after a payout has loaded leaves the content on screen. With no payout and no
        // error, the spinner shows.
        when {
            payout == null && uiState.error != null -> CenteredMessage(
                "Couldn't load this payout",
                uiState.error,
                mod,
                "Retry",
                onRefresh,
            )

            payout == null -> CenteredLoading(mod)

            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = mod.fillMaxSize(),
            ) {
                PayoutDetailPullToRefreshContent(
                    uiState = uiState,
                    payout = payout,
                    onOpenQr = onOpenQr,
                    onOpenOrder = onOpenOrder,
                    onOpenUser = onOpenUser,
                )
            }
        }
    }
}

@Composable
internal fun PayoutSummarySection(payout: AdminPayoutRowUi) {
    OrderCard(title = "PAYOUT") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the amount the rest of the row's width, which pushes the status
            // chip to the end.
            Text(
                text = DisplayFormat.rupees(payout.amount),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            PayoutStatusChip(payout.status)
        }
        Spacer(Modifier.height(8.dp))
        DetailRow("Created", DisplayFormat.dateTime(payout.createdAt))
        // Nullable fields add a row only when they are present. The UTR instead uses isNotBlank,
        // so an empty or whitespace-only UTR is hidden.
        payout.createdByName?.let { DetailRow("Created by", it) }
        if (payout.utr.isNotBlank()) {
            DetailRow("UTR", payout.utr)
        }
        payout.paidAt?.let { DetailRow("Paid", DisplayFormat.dateTime(it)) }
        payout.paidByName?.let { DetailRow("Paid by", it) }
        // A blank cancellation reason shows as plain "Cancelled" with no trailing colon.
        if (payout.status == PayoutStatus.CANCELLED) {
            Text(
                text = if (payout.cancellationReason.isNotBlank()) {
                    "Cancelled: ${payout.cancellationReason}"
                } else {
                    "Cancelled"
                },
                modifier = Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Preview(name = "Payout detail — pending", showBackground = true)
@Composable
private fun AdminPayoutDetailPreview() {
    Hawk_WalletTheme {
        AdminPayoutDetailContent(
            uiState = AdminPayoutDetailUiState(payout = previewPayoutRow().copy(upiId = "payee@ybl")),
            onBackClick = {},
            onRefresh = {},
            onOpenOrder = {},
            onOpenUser = {},
            onOpenQr = {},
            onOpenMarkPaid = {},
            onOpenCancel = {},
            onMessageShown = {},
        )
    }
}
