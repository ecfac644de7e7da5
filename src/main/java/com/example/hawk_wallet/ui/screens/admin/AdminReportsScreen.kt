package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState

import com.example.hawk_wallet.data.remote.model.AdminReportDto
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

@Composable
fun AdminReportsScreen(
    viewModel: AdminReportsViewModel,
    onBackClick: () -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.refresh()
    }

    AdminReportsContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onRefresh = viewModel::refresh,
        onPresetSelect = viewModel::selectPreset,
        onCustomSelect = viewModel::selectCustom
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminReportsContent(
    uiState: AdminReportsUiState,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onPresetSelect: (ReportRange) -> Unit,
    onCustomSelect: (String, String) -> Unit
) {
    // Saved state keeps the date dialog open across configuration changes such as rotation.
    var showDatePicker by rememberSaveable { mutableStateOf(false) }

    if (showDatePicker) {
        AdminDateRangeDialog(
            onDismiss = { showDatePicker = false },
            onConfirm = { start, end ->
                showDatePicker = false
                onCustomSelect(start, end)
            }
        )
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            HawkBackTopBar(
                title = "Reports",
                onBackClick = onBackClick
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The entries include CUSTOM, which opens the date dialog instead of selecting at
            // once.
            AdminFilterChips(
                items = ReportRange.entries,
                selected = uiState.selection.range,
                label = { it.label },
                onSelect = { range ->
                    // The custom range is picked in a dialog before it reaches the view model
                    if (range == ReportRange.CUSTOM) {
                        showDatePicker = true
                    } else {
                        onPresetSelect(range)
                    }
                }
            )

            // The pull indicator shows only when a report is already on screen; the first load
            // uses the full-screen LoadingState instead, so the two spinners never appear
            // together.
            PullToRefreshBox(
                isRefreshing = uiState.isLoading && uiState.report != null,
                onRefresh = onRefresh,
                modifier = Modifier.weight(1f),
                content = {
                    when {
                        // Branch order matters: a stored report outranks an error, so a failed
                        // refresh keeps old data and shows an inline banner. When nothing is
                        // loading, no error is set and no report exists, no branch matches and the
                        // box stays empty.
                        uiState.isLoading && uiState.report == null -> {
                            LoadingState()
                        }

                        uiState.errorMessage != null && uiState.report == null -> {
                            ErrorState(
                                message = uiState.errorMessage,
                                onRetry = onRefresh
                            )
                        }

                        uiState.report != null -> {
                            ReportBody(
                                report = uiState.report,
                                error = uiState.errorMessage,
                                onRetry = onRefresh
                            )
                        }
                    }
                }
            )
        }
    }
}

// ─────── Report body ───────

@Composable
internal fun ReportBody(
    report: AdminReportDto?,
    error: String?,
    onRetry: () -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = screenHorizontalPadding, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The banner appears above the sections only when an error came with a report, so Retry
        // stays reachable while old data is shown.
        if (error != null) {
            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.errorContainer
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Weight lets long messages wrap and keeps the Retry button in view.
                        Text(
                            text = error,
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            modifier = Modifier.weight(1f)
                        )
                        TextButton(onClick = onRetry) { Text("Retry") }
                    }
                }
            }
        }

        item {
            ReportSection(
                title = "Client leaderboard",
                totalLabel = "Total orders",
                total = report?.totals?.orders ?: 0
            ) {
                val clients = report?.clients.orEmpty()
                // Dividers go only between rows, never above the first one.
                clients.forEachIndexed { index, client ->
                    if (index > 0) ReportDivider()
                    // Rank comes from list position, so the first client is shown as "1. name";
                    // the report's order sets the ranking.
                    DetailRow(label = "${index + 1}. ${client.name}", value = client.orders.toString())
                }
            }
        }

        item {
            ReportSection(
                title = "Products",
                totalLabel = "Total ordered",
                total = report?.totals?.orders ?: 0
            ) {
                val products = report?.products.orEmpty()
                products.forEachIndexed { index, product ->
                    if (index > 0) ReportDivider()
                    DetailRow(label = product.name, value = product.count.toString())
                }
            }
        }

        item {
            ReportSection(
                title = "Orders by status",
                totalLabel = "Total orders",
                total = report?.totals?.orders ?: 0
            ) {
                val statuses = report?.statusBreakdown.orEmpty()
                statuses.forEachIndexed { index, status ->
                    if (index > 0) ReportDivider()
                    StatusCount(
                        count = status.count,
                        chip = { HawkStatusChip(orderState = status.status) }
                    )
                }
            }
        }

        item {
            ReportSection(
                title = "Payment collections",
                totalLabel = "Total collected",
                total = report?.totals?.totalCollectedCents ?: 0
            ) {
                val payments = report?.paymentBreakdown.orEmpty()
                payments.forEachIndexed { index, payment ->
                    if (index > 0) ReportDivider()
                    DetailRow(
                        label = payment.method.displayName,
                        value = CurrencyFormatter.format(payment.totalCents)
                    )
                }
            }
        }

        item {
            ReportSection(
                title = "Receivables",
                totalLabel = "Aging buckets",
                total = report?.receivables.orEmpty().size
            ) {
                val receivables = report?.receivables.orEmpty()
                receivables.forEachIndexed { index, bucket ->
                    if (index > 0) ReportDivider()
                    DetailRow(
                        label = bucket.bucket,
                        value = "${bucket.count} · ${CurrencyFormatter.format(bucket.totalCents)}"
                    )
                }
            }
        }

        item {
            ReportSection(
                title = "Changes",
                totalLabel = "Edits and cancels",
                total = (report?.edits?.size ?: 0) + (report?.cancels?.size ?: 0)
            ) {
                val edits = report?.edits.orEmpty()
                edits.forEachIndexed { index, edit ->
                    if (index > 0) ReportDivider()
                    DetailRow(
                        label = AdminDateFormat.formatDateTime(edit.editedAt),
                        value = "Edit ${edit.orderId.take(8)} by ${edit.editedByAdminId.take(8)}"
                    )
                }
                // Adds one separator between the edit rows and the cancel rows, and only when
                // there was at least one edit.
                edits.takeIf { it.isNotEmpty() }?.let { ReportDivider() }
                val cancels = report?.cancels.orEmpty()
                cancels.forEachIndexed { index, cancel ->
                    if (index > 0) ReportDivider()
                    DetailRow(
                        label = AdminDateFormat.formatDateTime(cancel.cancelledAt),
                        value = "Cancel ${cancel.orderId.take(8)} by ${cancel.cancelledByAdminId.take(8)}"
                    )
                }
            }
        }

        // Extra space so the last card doesn't sit against the bottom edge.
        item {
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

// ─────── Reusable bits ───────

@Composable
internal fun ReportSection(
    title: String,
    totalLabel: String,
    total: Int,
    content: @Composable () -> Unit
) {
    OrderCard(title = title) {
        DetailRow(label = totalLabel, value = total.toString(), highlight = true)
        // The empty note follows the section's total, not its row count. Products and clients use
        // the order total, so they can list rows without the note, or show the note beside rows.
        if (total == 0) {
            Text(
                text = "None in this period.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        content()
    }
}

@Composable
internal fun StatusCount(count: Int, chip: @Composable () -> Unit) {
    Row(
        modifier = Modifier
            .padding(vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted chip row pushes the count to the right edge.
        Row(modifier = Modifier.weight(1f)) { chip() }
        Text(
            text = "$count",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

@Composable
internal fun ReportDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 6.dp),
        color = MaterialTheme.colorScheme.outline
    )
}

// ─────── Previews ───────

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun AdminReportsPreview() {
    Hawk_WalletTheme {
        // The preview uses the default state and callbacks that do nothing.
        AdminReportsContent(
            uiState = AdminReportsUiState(),
            onBackClick = {},
            onRefresh = {},
            onPresetSelect = {},
            onCustomSelect = { _, _ -> }
        )
    }
}
