/*
 * Shows one order's status, the latest payment and the payout details, and lets the user pay or
 * refresh. OrderStatusScreen collects the view model's state, triggers a refresh and passes state
 * and callbacks to OrderStatusContent, which holds no state, so the preview can drive it directly.
 * OrderStatusContent shows one of three bodies: an error with Retry, a loading indicator, or
 * scrollable detail cards inside pull-to-refresh. A pay button appears in the bottom bar only
 * while the order status is PAYMENT_REQUIRED, and it passes the order id to onPayClick.
 */
package com.example.hawk_wallet.ui.screens.orders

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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import com.example.hawk_wallet.ui.model.OrderUiModel
import com.example.hawk_wallet.ui.model.PayInStatus
import com.example.hawk_wallet.ui.model.PayInSummaryUiModel
import com.example.hawk_wallet.ui.model.OrderPayoutMethodUiModel
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkCoral
import com.example.hawk_wallet.ui.theme.hawkEmerald

@Composable
internal fun OrderStatusScreen(
    viewModel: OrderStatusViewModel,
    onBackClick: () -> Unit,
    onPayClick: (Long) -> Unit,
) {
    // Each new value from uiState recomposes this screen through the delegated uiState.
    val uiState by viewModel.uiState.collectAsState()

    // Reload the order from the server each time this screen enters composition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // The method reference keeps OrderStatusContent independent of the view model, and refresh
    // serves both pull-to-refresh and Retry.
    OrderStatusContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onRefresh = viewModel::refresh,
        onPayClick = onPayClick,
    )
}

/**
 * Opts in to Material3 APIs that are marked experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OrderStatusContent(
    uiState: OrderStatusUiState,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onPayClick: (Long) -> Unit,
) {
    // A null order means there is nothing to show yet, and the body below branches on it.
    val order = uiState.order

    // While order is null, the top bar title falls back to "Order Status".
    Scaffold(
        topBar = { HawkBackTopBar(title = order?.reference ?: "Order Status", onBackClick = onBackClick) },
        bottomBar = {
            if (order?.status == OrderStatus.PAYMENT_REQUIRED) {
                // If the status is PAYMENT_REQUIRED and the latest pay-in is REJECTED, the label
                // is "Submit New UTR". With no pay-in, or any other pay-in status, the label is
                // "Pay Now". Both labels call onPayClick with the same order id.
                val isReSubmit = order.latestPayIn?.status == PayInStatus.REJECTED
                PrimaryActionButton(
                    text = if (isReSubmit) "Submit New UTR" else "Pay Now",
                    onClick = { onPayClick(order.id) },
                    modifier = Modifier.padding(horizontal = screenHorizontalPadding, vertical = 16.dp),
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        if (order == null && uiState.error != null) {
            CenteredMessage(
                title = "Couldn't load this order",
                message = uiState.error,
                actionLabel = "Retry",
                onAction = onRefresh,
                modifier = Modifier.padding(innerPadding),
            )
            // This returns only from the Scaffold content lambda, so nothing below is composed for
            // this state.
            return@Scaffold
        }
        if (order == null) {
            // With no order and no error, the screen counts as loading whatever isLoading says.
            CenteredLoading(Modifier.padding(innerPadding))
            return@Scaffold
        }

        // isRefreshing follows uiState.isLoading, so the indicator shows during any refresh once
        // an order is on screen, including the one started by LaunchedEffect.
        PullToRefreshBox(
            isRefreshing = uiState.isLoading,
            onRefresh = onRefresh,
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
        ) {
            // verticalScroll makes long content scroll and gives PullToRefreshBox a scrollable
            // child for the pull gesture.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                // On a refresh error, the previously loaded order stays visible under this banner.
                uiState.error?.let { message ->
                    AuthErrorBanner(message = message, modifier = Modifier.padding(bottom = 12.dp))
                }

                StatusCard(order)

                // The payment card and its spacer are added only when the order has a pay-in.
                order.latestPayIn?.let { payIn ->
                    Spacer(Modifier.height(12.dp))
                    LatestPayInCard(payIn)
                }

                Spacer(Modifier.height(12.dp))
                // The amounts are shown as the strings supplied, and this screen does no
                // arithmetic. In the preview, 5600.00 at 21.75 gives 1218.00 income and a 6818.00
                // payout target.
                OrderCard(title = "AMOUNTS") {
                    AmountRow("You pay (order amount)", order.orderAmount)
                    AmountRow("Income (${DisplayFormat.percent(order.incomeRate)})", order.incomeAmount)
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 6.dp),
                        color = MaterialTheme.colorScheme.outline,
                    )
                    AmountRow("Payout target", order.payoutTarget, emphasize = true)
                }

                Spacer(Modifier.height(12.dp))
                OrderCard(title = "PAYOUT TO YOU", accent = hawkEmerald) {
                    PayoutDestination(order.payoutMethod)
                }

                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

@Composable
private fun StatusCard(order: OrderUiModel) {
    OrderCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the title take the free width, which pushes the status chip to the
            // right edge.
            Text(
                text = "Status",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f),
            )
            OrderStatusChip(order.status)
        }
        Text(
            text = order.status.description(),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 8.dp),
        )
        Spacer(Modifier.height(8.dp))
        // Claimed is always listed. The later timestamps are listed only when present.
        DetailRow("Claimed", DisplayFormat.dateTime(order.claimedAt))
        // activatedAt is labelled "Payment confirmed".
        order.activatedAt?.let { DetailRow("Payment confirmed", DisplayFormat.dateTime(it)) }
        order.completedAt?.let { DetailRow("Completed", DisplayFormat.dateTime(it)) }
        order.expiresAt?.let { DetailRow("Expires", DisplayFormat.dateTime(it)) }
    }
}

/**
 * Shows the amount and status chip of the most recent pay-in, then its UTR and submission time.
 */
@Composable
private fun LatestPayInCard(payIn: PayInSummaryUiModel) {
    OrderCard(title = "YOUR PAYMENT") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = DisplayFormat.rupees(payIn.amount),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.weight(1f),
            )
            PayInStatusChip(payIn.status)
        }
        Spacer(Modifier.height(4.dp))
        DetailRow("UTR", payIn.utr)
        DetailRow("Submitted", DisplayFormat.dateTime(payIn.submittedAt))
        // A reason such as "Wrong UTR" shows as "Rejected: Wrong UTR". A blank or whitespace-only
        // reason shows just "Rejected".
        if (payIn.status == PayInStatus.REJECTED) {
            Text(
                text = if (payIn.rejectionReason.isNotBlank()) "Rejected: ${payIn.rejectionReason}" else "Rejected",
                style = MaterialTheme.typography.bodyMedium,
                color = hawkCoral,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

/**
 * Maps each status to the help text under the status chip. The when has no else branch, so a new
 * OrderStatus value needs a text here before this compiles.
 */
private fun OrderStatus.description(): String = when (this) {
    OrderStatus.PAYMENT_REQUIRED -> "Pay the order amount to Apna Pay and submit your UTR."
    OrderStatus.PAYMENT_UNDER_REVIEW -> "Your payment is being reviewed. Pull down to check for updates."
    OrderStatus.ACTIVE -> "Your payment is confirmed. Your payout will be sent to your payout method."
    OrderStatus.PAYOUT_IN_PROGRESS -> "Your payout is being sent to your payout method."
    OrderStatus.COMPLETED -> "Your payout has been paid in full."
    OrderStatus.EXPIRED -> "This order has expired."
    OrderStatus.CANCELLED -> "This order was cancelled."
    // For an unrecognised status, the text asks the user to refresh.
    OrderStatus.UNKNOWN -> "Pull down to refresh this order."
}

/**
 * The preview uses PAYMENT_UNDER_REVIEW with no pay-in, so it shows no bottom button and no
 * payment card, only the status, amounts and payout cards.
 */
@Preview(showBackground = true)
@Composable
private fun OrderStatusPreview() {
    Hawk_WalletTheme {
        OrderStatusContent(
            uiState = OrderStatusUiState(
                isLoading = false,
                order = OrderUiModel(
                    id = 1L,
                    reference = "ORD-000000001",
                    status = OrderStatus.PAYMENT_UNDER_REVIEW,
                    orderAmount = "5600.00",
                    incomeRate = "21.75",
                    incomeAmount = "1218.00",
                    payoutTarget = "6818.00",
                    payoutMethod = OrderPayoutMethodUiModel("BHARATPE", "BharatPe", "hawk.test@ybl"),
                    claimedAt = "2026-01-05T10:00:00Z",
                    activatedAt = null,
                    completedAt = null,
                    expiresAt = null,
                    latestPayIn = null,
                ),
            ),
            onBackClick = {},
            onRefresh = {},
            onPayClick = {},
        )
    }
}
