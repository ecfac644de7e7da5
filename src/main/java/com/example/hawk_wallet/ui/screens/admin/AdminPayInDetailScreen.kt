/*
 * Shows an admin one pay-in with its order and user, and lets the admin confirm or reject it. The
 * stateful entry point collects the view model's state, triggers a first load, and wraps the view
 * model's methods in PayInReviewActions. The stateless content draws only from that state and its
 * callbacks, so the preview can drive it with fixed data. Review runs in steps: the bottom bar
 * opens a dialog through the view model, reviewDialog in state picks which dialog is drawn, and
 * submitting goes back to confirm or reject. State messages appear once as a snackbar and are then
 * acknowledged.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.OrderStatusChip
import com.example.hawk_wallet.ui.components.PayInStatusChip
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayInStatus
import com.example.hawk_wallet.ui.screens.orders.AmountRow
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkCoral

/**
 * Stateful wrapper that connects the view model to the content composable and holds no UI logic of
 * its own.
 */
@Composable
fun AdminPayInDetailScreen(
    viewModel: AdminPayInDetailViewModel,
    onBackClick: () -> Unit,
    onOpenOrder: (Long) -> Unit,
    onOpenUser: (Long) -> Unit,
) {
    // Each new state emitted by the view model recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so refresh runs once when the screen enters composition, not on every
    // recomposition. Pull-to-refresh and Retry later call the same method.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // Method references pass the view model's handlers through unchanged, so every review step
    // (open, edit reason, submit, dismiss) updates view-model state and comes back here as a new
    // uiState.
    AdminPayInDetailContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onRefresh = viewModel::refresh,
        onOpenOrder = onOpenOrder,
        onOpenUser = onOpenUser,
        actions = PayInReviewActions(
            onOpenConfirm = viewModel::openConfirm,
            onOpenReject = viewModel::openReject,
            onDismiss = viewModel::dismissDialog,
            onReasonChange = viewModel::onRejectionReasonChange,
            onConfirm = viewModel::confirm,
            onReject = viewModel::reject,
            onMessageShown = viewModel::messageShown,
        ),
    )
}

/**
 * Stateless body: everything it shows comes from uiState, and every user action goes out through a
 * callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminPayInDetailContent(
    uiState: AdminPayInDetailUiState,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onOpenOrder: (Long) -> Unit,
    onOpenUser: (Long) -> Unit,
    actions: PayInReviewActions,
) {
    val row = uiState.payIn
    // remember keeps one host across recompositions, so a snackbar that is already showing is not
    // lost when the state changes.
    val snackbarHostState = remember { SnackbarHostState() }
    uiState.message?.let { message ->
        LaunchedEffect(message) {
            snackbarHostState.showSnackbar(message)
            actions.onMessageShown()
        }
    }
    // Dialogs are drawn only once a row is loaded, because the confirm dialog shows that row's
    // amount and UTR. While the row is null, a set reviewDialog draws nothing.
    row?.let {
        when (uiState.reviewDialog) {
            PayInReviewDialog.CONFIRM -> ConfirmPayInDialog(
                amount = row.amount,
                utr = row.utr,
                isSubmitting = uiState.isReviewing,
                error = uiState.reviewError,
                onConfirm = actions.onConfirm,
                onDismiss = actions.onDismiss,
            )
            PayInReviewDialog.REJECT -> RejectPayInDialog(
                reason = uiState.rejectionReason,
                reasonError = uiState.rejectionReasonError,
                isSubmitting = uiState.isReviewing,
                error = uiState.reviewError,
                onReasonChange = actions.onReasonChange,
                onReject = actions.onReject,
                onDismiss = actions.onDismiss,
            )
            // null means no dialog is open.
            null -> Unit
        }
    }
    Scaffold(
        topBar = { HawkBackTopBar(title = "Pay-In", onBackClick = onBackClick) },
        bottomBar = {
            if (uiState.canReview) {
                // The buttons only open the matching dialog. Submission happens from inside that
                // dialog, and the bar is hidden entirely when canReview is false.
                AdminActionBar(
                    secondaryLabel = "Reject",
                    onSecondary = actions.onOpenReject,
                    primaryLabel = "Confirm",
                    onPrimary = actions.onOpenConfirm,
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val modifier = Modifier.padding(innerPadding)
        // Branch order matters. An error with no row gives a full-screen error with Retry, and no
        // row without an error gives a spinner. Once a row exists, a later error appears as a
        // banner above the existing data instead of replacing it.
        when {
            row == null && uiState.error != null -> CenteredMessage(
                title = "Couldn't load this pay-in",
                message = uiState.error,
                modifier = modifier,
                actionLabel = "Retry",
                onAction = onRefresh,
            )
            row == null -> CenteredLoading(modifier = modifier)
            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = modifier.fillMaxSize(),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Shown only when a row is present, because the error-without-row case is
                    // handled by the full-screen message above.
                    uiState.error?.let { error ->
                        AuthErrorBanner(message = error, modifier = Modifier.padding(bottom = 12.dp))
                    }
                    PaymentSection(row)
                    Spacer(Modifier.height(12.dp))
                    OrderCard(title = "ORDER") {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = row.orderReference,
                                modifier = Modifier.weight(1f),
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                            )
                            OrderStatusChip(status = row.orderStatus)
                        }
                        Spacer(Modifier.height(4.dp))
                        AmountRow(label = "You Pay", amount = row.orderAmount)
                        AmountRow(label = "Payout Target", amount = row.payoutTarget)
                        CardLinkRow(
                            text = "Open order",
                            onClick = { onOpenOrder(row.orderId) },
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    // USER card: it shows the masked mobile from state, and its link passes
                    // memberId to onOpenUser.
                    OrderCard(title = "USER") {
                        DetailRow(label = "Name", value = row.memberName)
                        DetailRow(label = "Mobile", value = row.memberMobileMasked)
                        CardLinkRow(
                            text = "View user",
                            onClick = { onOpenUser(row.memberId) },
                        )
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

/**
 * Payment card. Required fields always get a row, while optional fields are shown or hidden
 * depending on whether they are null.
 */
@Composable
private fun PaymentSection(row: AdminPayInRowUi) {
    OrderCard(title = "PAYMENT") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The amount string goes through DisplayFormat.rupees for display.
            Text(
                text = DisplayFormat.rupees(row.amount),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            PayInStatusChip(status = row.status)
        }
        Spacer(Modifier.height(8.dp))
        DetailRow(label = "UTR", value = row.utr)
        // Unlike the other optional fields, a missing paidFrom still gets a row, with "Not
        // recorded" as a placeholder. When present, it shows provider and UPI id joined by a
        // middle dot.
        DetailRow(
            label = "Paid from",
            value = row.paidFrom?.let { "${it.providerName} · ${it.upiId}" }
                ?: "Not recorded",
        )
        // A null payeeVpa, reviewedAt or reviewedByName hides that row completely.
        row.payeeVpa?.let { DetailRow(label = "Receiving account", value = it) }
        DetailRow(label = "Submitted", value = DisplayFormat.dateTime(row.submittedAt))
        row.reviewedAt?.let {
            DetailRow(label = "Reviewed", value = DisplayFormat.dateTime(it))
        }
        row.reviewedByName?.let { DetailRow(label = "Reviewed by", value = it) }
        // The reason line appears only for REJECTED pay-ins. A reason of "UTR mismatch" renders
        // "Rejected: UTR mismatch". A blank or whitespace-only reason renders just "Rejected".
        if (row.status == PayInStatus.REJECTED) {
            Text(
                text = if (row.rejectionReason.isNotBlank()) {
                    "Rejected: ${row.rejectionReason}"
                } else {
                    "Rejected"
                },
                modifier = Modifier.padding(top = 8.dp),
                color = hawkCoral,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Preview of an under-review pay-in with no optional fields filled in and no dialog open. All
 * callbacks are no-ops, so nothing in it responds to taps.
 */
@Preview(showBackground = true)
@Composable
private fun AdminPayInDetailPreview() {
    Hawk_WalletTheme {
        AdminPayInDetailContent(
            uiState = AdminPayInDetailUiState(
                payIn = AdminPayInRowUi(
                    id = 8L,
                    orderId = 5L,
                    orderReference = "O#5",
                    orderAmount = "24650.00",
                    payoutTarget = "25000.00",
                    amount = "24650.00",
                    status = PayInStatus.UNDER_REVIEW,
                    utr = "123456789012",
                    paidFrom = null,
                    payeeVpa = null,
                    submittedAt = "2026-07-13T11:03:07.361Z",
                    reviewedAt = null,
                    reviewedByName = null,
                    rejectionReason = "",
                    orderStatus = OrderStatus.PAYMENT_UNDER_REVIEW,
                    memberName = "Sample Member",
                    memberMobileMasked = "90XXXX0000",
                    memberId = 4L,
                ),
                isLoading = false,
            ),
            onBackClick = {},
            onRefresh = {},
            onOpenOrder = {},
            onOpenUser = {},
            actions = PayInReviewActions(
                onOpenConfirm = {},
                onOpenReject = {},
                onDismiss = {},
                onReasonChange = {},
                onConfirm = {},
                onReject = {},
                onMessageShown = {},
            ),
        )
    }
}
