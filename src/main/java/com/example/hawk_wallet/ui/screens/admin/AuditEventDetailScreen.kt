/*
 * Shows a single audit-log entry. The public route composable collects the view model's state,
 * asks it to refresh once on entry, and passes the state and callbacks to a stateless content
 * composable. The content shows one of three things: an error with Retry, a loading indicator, or
 * the event cards. Which one depends on whether an event is loaded and whether an error is
 * present. Once an event exists it stays on screen during refreshes, and any later error appears
 * as a banner above it.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/** Route wrapper for one audit-log entry. */
@Composable
fun AuditEventDetailScreen(viewModel: AuditEventDetailViewModel, onBackClick: () -> Unit) {
    // collectAsState recomposes this screen each time the view model's state flow emits a new
    // value.
    val uiState by viewModel.uiState.collectAsState()
    // Keying on Unit runs the refresh once when the screen enters composition, not on every
    // recomposition. Pull-to-refresh and the Retry button call this same refresh method.
    LaunchedEffect(Unit) { viewModel.refresh() }
    AuditEventDetailContent(uiState, onBackClick, viewModel::refresh)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AuditEventDetailContent(uiState: AuditEventDetailUiState, onBackClick: () -> Unit, onRefresh: () -> Unit) {
    val event = uiState.event
    Scaffold(
        topBar = { HawkBackTopBar(title = "Audit Event", onBackClick = onBackClick) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val modifier = Modifier.padding(innerPadding)
        // Order matters here. The error check comes before the loading check, so a failed first
        // load shows Retry instead of a spinner that never ends. When an event is present, errors
        // skip both checks and reach the else branch.
        when {
            event == null && uiState.error != null ->
                CenteredMessage("Couldn't load this event", uiState.error, modifier, "Retry", onRefresh)
            // No event and no error counts as loading, whatever isLoading says, so the initial
            // state shows a spinner.
            event == null -> CenteredLoading(modifier)
            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = modifier.fillMaxSize(),
            ) {
                // The scrollable column gives PullToRefreshBox the nested scroll it needs to
                // detect a pull, and lets a long metadata list scroll.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
                ) {
                    // This banner only appears when a refresh fails after an event has loaded, so
                    // the older data stays visible beneath the error.
                    uiState.error?.let { AuthErrorBanner(it, Modifier.padding(bottom = 12.dp)) }
                    OrderCard(title = "EVENT") {
                        Text(
                            event.actionLabel,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Spacer(Modifier.height(6.dp))
                        DetailRow(label = "Action", value = event.action)
                        DetailRow(label = "When", value = DisplayFormat.dateTime(event.createdAt))
                        DetailRow(label = "Actor", value = event.actorText)
                        // The actor mobile row is left out entirely when absent, while a missing
                        // IP address gets a "Not recorded" row instead.
                        event.actorMobileMasked?.let { DetailRow(label = "Actor mobile", value = it) }
                        DetailRow(label = "Target", value = event.target)
                        DetailRow(label = "IP address", value = event.ipAddress ?: "Not recorded")
                        DetailRow(label = "Event ID", value = event.id.toString())
                    }
                    Spacer(Modifier.height(12.dp))
                    OrderCard(title = "DETAILS") {
                        // An empty metadata list shows this placeholder, and the loop below then
                        // draws nothing.
                        if (event.metadata.isEmpty()) {
                            Text(
                                "No further details were recorded.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // Rows follow list order, so the preview shows amount, utr, then status.
                        // Duplicate labels would each get their own row.
                        for ((label, value) in event.metadata) {
                            DetailRow(label = label, value = value)
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun AuditEventDetailPreview() {
    Hawk_WalletTheme {
        // The sample state has an event and no error, so the preview renders the else branch with
        // both cards and no banner.
        AuditEventDetailContent(
            uiState = AuditEventDetailUiState(
                isLoading = false,
                event = AuditEventUi(
                    id = 88L,
                    action = "payout.paid",
                    actionLabel = "Payout marked paid",
                    actorText = "Sample Admin (Admin)",
                    actorMobileMasked = "******4581",
                    target = "payout #9",
                    ipAddress = "192.168.1.7",
                    createdAt = "2026-05-31T06:11:00Z",
                    metadata = listOf(
                        "amount" to "150.00",
                        "utr" to "012345678901",
                        "status" to "PAID",
                    ),
                ),
            ),
            onBackClick = {},
            onRefresh = {},
        )
    }
}
