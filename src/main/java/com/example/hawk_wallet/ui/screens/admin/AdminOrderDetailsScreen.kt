/*
 * Shows one order to an admin and runs every action on it through AdminOrderDetailsViewModel. The
 * screen collects uiState, refreshes once on entry, and draws whichever review or payout dialog
 * the state names. Buttons never submit anything directly: they call an open* method, the view
 * model sets reviewDialog or payoutDialog, and the matching dialog then appears with its submit
 * and dismiss wired back to the view model. Results flow back as a message that is shown in a
 * snackbar and then cleared. The section composables below each render one group of
 * AdminOrderUiModel fields, and PayoutActions carries the payout callbacks to them.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.OrderStatusChip
import com.example.hawk_wallet.ui.components.PayInStatusChip
import com.example.hawk_wallet.ui.components.PayoutStatusChip
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.AdminOrderUiModel
import com.example.hawk_wallet.ui.model.AdminPayInUiModel
import com.example.hawk_wallet.ui.model.PayInStatus
import com.example.hawk_wallet.ui.model.PayoutStatus
import com.example.hawk_wallet.ui.screens.orders.AmountRow
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.PayoutDestination
import com.example.hawk_wallet.ui.screens.orders.PrimaryActionButton
import com.example.hawk_wallet.ui.theme.hawkAmber
import com.example.hawk_wallet.ui.theme.hawkCoral
import com.example.hawk_wallet.ui.theme.hawkEmerald
import com.example.hawk_wallet.ui.theme.hawkIndigo
import com.example.hawk_wallet.ui.theme.hawkVioletBlue

/**
 * Admin order detail: review the latest pay-in, create payouts within what is left to commit,
 * mark a payout paid or cancel it, and view the member's payout QR.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminOrderDetailsScreen(
    viewModel: AdminOrderDetailsViewModel,
    onBackClick: () -> Unit,
    onOpenUser: (Long) -> Unit,
) {
    // Every read below comes from this one snapshot of state. Collecting it makes the whole screen
    // recompose whenever the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so refresh runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }
    val order = uiState.order
    val snackbarHostState = remember { SnackbarHostState() }
    // The effect is keyed on the message text, so a different message cancels the pending wait and
    // starts a new one.
    uiState.message?.let { message ->
        LaunchedEffect(message) {
            // showSnackbar suspends until the snackbar is dismissed or times out.
            snackbarHostState.showSnackbar(message)
            // The message is cleared only after the snackbar has finished, so it stays in state
            // until it has actually been shown.
            viewModel.messageShown()
        }
    }

    // Review dialogs need the latest pay-in's amount and UTR. If the order has no pay-in, no
    // review dialog is drawn even when reviewDialog is set.
    order?.latestPayIn?.let { payIn ->
        when (uiState.reviewDialog) {
            // The confirm dialog shows the pay-in amount and UTR being approved. isReviewing and
            // reviewError let it show progress and failure without closing.
            PayInReviewDialog.CONFIRM -> ConfirmPayInDialog(
                amount = payIn.amount,
                utr = payIn.utr,
                isSubmitting = uiState.isReviewing,
                error = uiState.reviewError,
                onConfirm = viewModel::confirm,
                onDismiss = viewModel::dismissDialog,
            )
            // The rejection reason and its validation error live in the view model, and every
            // keystroke passes through onRejectionReasonChange. The dialog only displays that
            // state.
            PayInReviewDialog.REJECT -> RejectPayInDialog(
                reason = uiState.rejectionReason,
                reasonError = uiState.rejectionReasonError,
                isSubmitting = uiState.isReviewing,
                error = uiState.reviewError,
                onReasonChange = viewModel::onRejectionReasonChange,
                onReject = viewModel::reject,
                onDismiss = viewModel::dismissDialog,
            )
            // A null reviewDialog means no review dialog is open.
            null -> Unit
        }
    }
    if (order != null) {
        // Binding the dialog to a local val lets the MarkPaid and Cancel branches read payoutId
        // through a smart cast. Those two branches look the payout up with uiState.payout, and if
        // no payout matches the id the lookup returns null and the dialog is simply not drawn.
        when (val dialog = uiState.payoutDialog) {
            // Create is matched by equality, while the other cases are type checks because they
            // carry a payoutId. remainingToCommit is passed through as it is, so it may be null
            // here just as in FinancialSummarySection.
            PayoutDialog.Create -> CreatePayoutDialog(
                amount = uiState.payoutAmount,
                amountError = uiState.payoutAmountError,
                remainingToCommit = order.remainingToCommit,
                isSubmitting = uiState.isPayoutSubmitting,
                error = uiState.payoutError,
                onAmountChange = viewModel::onPayoutAmountChange,
                onCreate = viewModel::createPayout,
                onDismiss = viewModel::dismissPayoutDialog,
            )
            is PayoutDialog.MarkPaid -> uiState.payout(dialog.payoutId)?.let { payout ->
                MarkPayoutPaidDialog(
                    amount = payout.amount,
                    upiId = payout.destination.upiId,
                    utr = uiState.payoutUtr,
                    utrError = uiState.payoutUtrError,
                    isSubmitting = uiState.isPayoutSubmitting,
                    error = uiState.payoutError,
                    onUtrChange = viewModel::onPayoutUtrChange,
                    onMarkPaid = viewModel::markPayoutPaid,
                    onDismiss = viewModel::dismissPayoutDialog,
                )
            }
            is PayoutDialog.Cancel -> uiState.payout(dialog.payoutId)?.let { payout ->
                CancelPayoutDialog(
                    amount = payout.amount,
                    reason = uiState.cancellationReason,
                    reasonError = uiState.cancellationReasonError,
                    isSubmitting = uiState.isPayoutSubmitting,
                    error = uiState.payoutError,
                    onReasonChange = viewModel::onCancellationReasonChange,
                    onCancel = viewModel::cancelPayout,
                    onDismiss = viewModel::dismissPayoutDialog,
                )
            }
            is PayoutDialog.Qr -> PayoutQrDialog(
                isLoading = uiState.isQrLoading,
                error = uiState.qrError,
                image = uiState.qrImage,
                onDismiss = viewModel::dismissPayoutDialog,
            )
            // A null payoutDialog means no payout dialog is open.
            null -> Unit
        }
    }

    // The Confirm and Reject bar appears only while uiState.canReview is true. In every other
    // state the screen has no bottom bar.
    Scaffold(
        topBar = { HawkBackTopBar(title = order?.reference ?: "Order", onBackClick = onBackClick) },
        bottomBar = {
            if (uiState.canReview) {
                // Both buttons only open a dialog. The actual confirm or reject request is sent
                // from that dialog.
                AdminActionBar(
                    secondaryLabel = "Reject",
                    onSecondary = viewModel::openReject,
                    primaryLabel = "Confirm",
                    onPrimary = viewModel::openConfirm,
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val modifier = Modifier.padding(innerPadding)
        // The branches are checked in order. The full-screen error wins only while no order has
        // loaded, so a refresh that fails after a successful load leaves the order visible.
        when {
            // With no order and an error, the screen shows a retry message instead of the spinner.
            // Retry calls the same refresh used on entry.
            order == null && uiState.error != null ->
                CenteredMessage("Couldn't load this order", uiState.error, modifier, "Retry", viewModel::refresh)
            // With no order and no error, the screen is still loading.
            order == null -> CenteredLoading(modifier)
            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = viewModel::refresh,
                modifier = modifier.fillMaxSize(),
            ) {
                // PayoutActions bundles the view-model callbacks into one object so the content
                // can pass them down in a single parameter. The onOpen callbacks take a payout id,
                // as PayoutSection calls them with payout.id.
                AdminOrderDetailsPullToRefreshContent(
                    uiState = uiState,
                    order = order,
                    onOpenUser = onOpenUser,
                    payoutActions = PayoutActions(
                        onOpenCreate = viewModel::openCreatePayout,
                        onOpenMarkPaid = viewModel::openMarkPaid,
                        onOpenCancel = viewModel::openCancelPayout,
                        onOpenQr = viewModel::openPayoutQr,
                        onDismiss = viewModel::dismissPayoutDialog,
                        onAmountChange = viewModel::onPayoutAmountChange,
                        onUtrChange = viewModel::onPayoutUtrChange,
                        onReasonChange = viewModel::onCancellationReasonChange,
                        onCreate = viewModel::createPayout,
                        onMarkPaid = viewModel::markPayoutPaid,
                        onCancel = viewModel::cancelPayout,
                    ),
                )
            }
        }
    }
}

/**
 * The reference takes all the leftover width through weight(1f), which keeps the status chip
 * pinned to the right end of the row.
 */
@Composable
internal fun OrderStatusSection(order: AdminOrderUiModel) {
    OrderCard(title = "ORDER") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = order.reference,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            OrderStatusChip(order.status)
        }
        DetailRow("Claimed", DisplayFormat.dateTime(order.claimedAt))
        // The Expires row appears only when expiresAt is non-null.
        order.expiresAt?.let { DetailRow("Expires", DisplayFormat.dateTime(it)) }
    }
}

/**
 * The member ID is shown as a plain number string. The link row hands the tap to onViewCustomer
 * and does no navigation itself.
 */
@Composable
internal fun CustomerSection(order: AdminOrderUiModel, onViewCustomer: () -> Unit) {
    OrderCard(title = "MEMBER") {
        DetailRow("Name", order.memberName)
        DetailRow("Member ID", order.memberId.toString())
        CardLinkRow(text = "View member", onClick = onViewCustomer)
    }
}

/**
 * The rows appear in a fixed order, and only the payout target and the remaining-to-commit row are
 * emphasized. The income label embeds the rate, so a rate formatted as 5% reads "Income (5%)".
 */
@Composable
internal fun FinancialSummarySection(order: AdminOrderUiModel) {
    OrderCard(title = "AMOUNTS") {
        AmountRow("You Pay", order.orderAmount)
        AmountRow("Income (${DisplayFormat.percent(order.incomeRate)})", order.incomeAmount)
        AmountRow("Payout Target", order.payoutTarget, emphasize = true)
        AmountRow("Committed (pending + paid)", order.payoutCommittedTotal)
        AmountRow("Total paid", order.payoutPaidTotal)
        // This row is left out entirely when remainingToCommit is null, rather than being shown as
        // zero.
        order.remainingToCommit?.let { AmountRow("Remaining to commit", it, emphasize = true) }
    }
}

/**
 * Before any pay-in exists, the card still lists the receiving account when payInUpiId is known.
 */
@Composable
internal fun PayInSection(latestPayIn: AdminPayInUiModel?, payInUpiId: String?) {
    OrderCard(title = "PAY-IN") {
        if (latestPayIn == null) {
            Text(
                "No pay-in submitted yet.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            payInUpiId?.let { DetailRow("Receiving account", it) }
        } else {
            PayInDetails(latestPayIn, payInUpiId)
        }
    }
}

/**
 * The amount sits in rupees beside the status chip. The optional rows below appear only when their
 * fields are set.
 */
@Composable
private fun PayInDetails(latestPayIn: AdminPayInUiModel, payInUpiId: String?) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = DisplayFormat.rupees(latestPayIn.amount),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            PayInStatusChip(latestPayIn.status)
        }
        DetailRow("UTR", latestPayIn.utr)
        // The payer source is shown as provider name and UPI id joined by a middle dot.
        latestPayIn.paidFrom?.let { DetailRow("Paid from", "${it.providerName} · ${it.upiId}") }
        payInUpiId?.let { DetailRow("Receiving account", it) }
        DetailRow("Submitted", DisplayFormat.dateTime(latestPayIn.submittedAt))
        latestPayIn.reviewedAt?.let { DetailRow("Reviewed", DisplayFormat.dateTime(it)) }
        // The rejection line needs both a REJECTED status and a non-blank reason. A rejected
        // pay-in with an empty reason shows only its chip.
        if (latestPayIn.status == PayInStatus.REJECTED && latestPayIn.rejectionReason.isNotBlank()) {
            Text(
                "Rejected: ${latestPayIn.rejectionReason}",
                modifier = Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = hawkCoral,
            )
        }
    }
}

/**
 * The payout destination is shown above the list when payoutMethod is set. Whether the Create
 * Payout button appears is decided by the caller through showCreatePayout.
 */
@Composable
internal fun PayoutSection(order: AdminOrderUiModel, showCreatePayout: Boolean, payoutActions: PayoutActions) {
    OrderCard(title = "PAYOUTS") {
        order.payoutMethod?.let { PayoutDestination(it, Modifier.padding(bottom = 8.dp)) }
        if (order.payouts.isEmpty()) {
            Text(
                "No payouts yet.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // A divider is drawn before every payout except the first, so three payouts get two
        // dividers.
        order.payouts.forEachIndexed { index, payout ->
            if (index > 0) HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = DisplayFormat.rupees(payout.amount),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                PayoutStatusChip(payout.status)
            }
            DetailRow("Created", DisplayFormat.dateTime(payout.createdAt))
            // The UTR row is skipped while the UTR is blank.
            if (payout.utr.isNotBlank()) DetailRow("UTR", payout.utr)
            payout.paidAt?.let { DetailRow("Paid", DisplayFormat.dateTime(it)) }
            // The cancellation reason appears only on CANCELLED payouts that have a non-blank
            // reason.
            if (payout.status == PayoutStatus.CANCELLED && payout.cancellationReason.isNotBlank()) {
                DetailRow("Cancelled", payout.cancellationReason)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // View QR is offered for every payout, whatever its status.
                TextButton(onClick = { payoutActions.onOpenQr(payout.id) }) { Text("View QR") }
                // Cancel and Mark Paid appear only for PENDING payouts. Each opens its dialog for
                // this payout's id.
                if (payout.status == PayoutStatus.PENDING) {
                    TextButton(onClick = { payoutActions.onOpenCancel(payout.id) }) { Text("Cancel", color = hawkCoral) }
                    TextButton(onClick = { payoutActions.onOpenMarkPaid(payout.id) }) { Text("Mark Paid") }
                }
            }
        }
        // The spacer is added only together with the button, so the card has no trailing gap when
        // the button is hidden.
        if (showCreatePayout) {
            Spacer(Modifier.height(8.dp))
            PrimaryActionButton(text = "Create Payout", onClick = payoutActions.onOpenCreate)
        }
    }
}

/**
 * listOfNotNull drops every event whose timestamp is missing. The events stay in list order and
 * are not sorted by time, and Claimed is always first. For example, an order with a submitted but
 * unreviewed pay-in and no activation shows only Claimed and Pay-in submitted.
 */
@Composable
internal fun TimelineSection(order: AdminOrderUiModel) {
    val payIn = order.latestPayIn
    val events = listOfNotNull(
        TimelineEvent("Claimed", order.claimedAt, hawkIndigo),
        payIn?.let { TimelineEvent("Pay-in submitted", it.submittedAt, hawkAmber) },
        payIn?.reviewedAt?.let {
            // Only a REJECTED status is labelled as a rejection. Any other status that has a
            // reviewedAt is labelled confirmed.
            TimelineEvent(if (payIn.status == PayInStatus.REJECTED) "Pay-in rejected" else "Pay-in confirmed", it, hawkVioletBlue)
        },
        order.activatedAt?.let { TimelineEvent("Activated", it, hawkIndigo) },
        order.completedAt?.let { TimelineEvent("Completed", it, hawkEmerald) },
    )
    OrderCard(title = "TIMELINE") {
        events.forEach { event ->
            Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // A 10 dp circle in the event's color marks each entry.
                Box(Modifier.size(10.dp).background(event.color, CircleShape))
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(event.title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    Text(
                        DisplayFormat.dateTime(event.timestamp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
