/*
 * Shows an admin report for a chosen date range. The stateful entry point collects the view
 * model's state, asks for a refresh when it first appears, and passes the state and the view
 * model's actions to a stateless content composable. The content picks a spinner, a full-screen
 * error or the report body, depending on whether a report is already held. A chip row picks preset
 * ranges or opens a date-range dialog for a custom one. The body stacks one card per area, built
 * with shared section, status-row and divider helpers.
 */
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
import com.example.hawk_wallet.ui.components.OrderStatusChip
import com.example.hawk_wallet.ui.components.PayInStatusChip
import com.example.hawk_wallet.ui.components.PayoutStatusChip
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayInStatus
import com.example.hawk_wallet.ui.model.PayoutStatus
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Connects the view model to the stateless content through method references, so the content never
 * touches the view model and the preview can drive it with plain lambdas.
 */
@Composable
fun AdminReportsScreen(
    viewModel: AdminReportsViewModel,
    onBackClick: () -> Unit
) {
    // Each new value emitted by the view model's state flow recomposes the screen with the new
    // state.
    val uiState by viewModel.uiState.collectAsState()

    // The Unit key runs this when the screen enters the composition, not on later recompositions.
    // Leaving the screen and coming back runs it again.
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

/**
 * Holds no state of its own except the dialog flag. Everything shown comes from uiState, and every
 * user action goes out through a callback.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminReportsContent(
    uiState: AdminReportsUiState,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onPresetSelect: (ReportRange) -> Unit,
    onCustomSelect: (String, String) -> Unit
) {
    // rememberSaveable keeps the dialog open across configuration changes, where plain remember
    // would reset it to closed.
    var showDatePicker by rememberSaveable { mutableStateOf(false) }

    if (showDatePicker) {
        // Both exits clear the flag. Confirm clears it before forwarding the chosen start and end
        // strings, so the dialog closes whatever onCustomSelect does.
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
            // The highlighted chip comes from uiState.selection.range. Tapping CUSTOM only opens
            // the dialog, so the highlight changes only once the view model changes the selection.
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

            // The pull indicator shows only when a report is already on screen. A first load with
            // no report falls to the centered spinner below instead.
            PullToRefreshBox(
                isRefreshing = uiState.isLoading && uiState.report != null,
                onRefresh = onRefresh,
                modifier = Modifier.weight(1f),
                content = {
                    when {
                        // Branch order matters. Loading without a report shows the spinner, and an
                        // error without a report shows the full-screen retry. Any held report
                        // shows the body, even while loading or after an error. When nothing is
                        // loading, no error is set and no report exists, no branch matches and the
                        // box stays empty.
                        uiState.isLoading && uiState.report == null -> {
                            CenteredLoading()
                        }

                        // uiState.error is passed as the message here only after this branch has
                        // checked it is not null.
                        uiState.error != null && uiState.report == null -> {
                            CenteredMessage(
                                title = "Couldn't load the report",
                                message = uiState.error,
                                actionLabel = "Retry",
                                onAction = onRefresh
                            )
                        }

                        uiState.report != null -> {
                            ReportBody(
                                report = uiState.report,
                                error = uiState.error,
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
    // When error is not null, a banner with Retry sits above the report. The report stays visible
    // after a later refresh fails. Every report field is read null-safely, falling back to 0 for
    // counts and "0" for amounts.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = screenHorizontalPadding, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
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

        // A missing field becomes an empty string, so a null timezone still prints empty
        // parentheses after the range.
        item {
            Text(
                text = "${report?.start_date.orEmpty()} – ${report?.end_date.orEmpty()} (${report?.timezone.orEmpty()})",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        item {
            ReportSection(
                title = "Orders",
                totalLabel = "Total orders",
                total = report?.orders?.total ?: 0
            ) {
                // The list follows the map's own iteration order. A divider goes before every row
                // except the first, so three statuses give two dividers.
                val statuses = report?.orders?.by_status.orEmpty().entries.toList()
                statuses.forEachIndexed { index, (status, count) ->
                    if (index > 0) ReportDivider()
                    StatusCount(
                        count = count,
                        chip = { OrderStatusChip(OrderStatus.fromApi(status)) }
                    )
                }
            }
        }

        item {
            ReportSection(
                title = "Pay-ins",
                totalLabel = "Total pay-ins",
                total = report?.pay_ins?.total ?: 0
            ) {
                // Same row-and-divider pattern as orders. The status string is mapped through
                // PayInStatus.fromApi to pick its chip.
                report?.pay_ins?.by_status.orEmpty().entries.forEachIndexed { index, (status, count) ->
                    if (index > 0) ReportDivider()
                    StatusCount(count = count, chip = { PayInStatusChip(PayInStatus.fromApi(status)) })
                }
                // An absent amount falls back to the string "0", which is then formatted as rupees
                // like any other value.
                DetailRow(
                    label = "Confirmed amount",
                    value = DisplayFormat.rupees(report?.pay_ins?.confirmed_amount ?: "0")
                )
            }
        }

        item {
            ReportSection(
                title = "Payouts",
                totalLabel = "Total payouts",
                total = report?.payouts?.total ?: 0
            ) {
                report?.payouts?.by_status.orEmpty().entries.forEachIndexed { index, (status, count) ->
                    if (index > 0) ReportDivider()
                    StatusCount(count = count, chip = { PayoutStatusChip(PayoutStatus.fromApi(status)) })
                }
                // The paid and pending amounts each fall back to "0" on their own, so one can show
                // while the other is missing.
                DetailRow(label = "Paid amount", value = DisplayFormat.rupees(report?.payouts?.paid_amount ?: "0"))
                DetailRow(label = "Pending amount", value = DisplayFormat.rupees(report?.payouts?.pending_amount ?: "0"))
            }
        }

        item {
            ReportSection(
                title = "Members",
                totalLabel = "New members",
                total = report?.members?.new ?: 0
            ) {
                // These counts are plain detail rows, not status chips, so this section has no
                // dividers.
                DetailRow(label = "Verified", value = (report?.members?.verified ?: 0).toString())
                DetailRow(label = "Active", value = (report?.members?.active ?: 0).toString())
            }
        }

        item {
            ReportSection(
                title = "Support",
                totalLabel = "Conversations",
                total = report?.support?.total ?: 0
            ) {
                // Support statuses show as text labels from reviewStatusLabel rather than chips,
                // with the count as the row's value.
                report?.support?.by_status.orEmpty().entries.forEachIndexed { index, (status, count) ->
                    if (index > 0) ReportDivider()
                    DetailRow(label = reviewStatusLabel(status), value = count.toString())
                }
            }
        }

        // Adds extra space after the last card, beyond the list's 8.dp vertical content padding.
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
    // The highlighted total row always comes first, then the optional empty note, then the
    // caller's rows. A section whose total is 0 but whose map still has entries shows both the
    // note and those rows.
    OrderCard(title = title) {
        DetailRow(label = totalLabel, value = total.toString(), highlight = true)
        // The empty note follows the section's total, not its row count.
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

/**
 * Wrapping the chip in a weighted Row makes it take all the remaining width, which pushes the
 * count to the trailing edge.
 */
@Composable
internal fun StatusCount(count: Int, chip: @Composable () -> Unit) {
    Row(
        modifier = Modifier
            .padding(vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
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
    // The vertical padding gives the space between status rows. ReportBody only calls this between
    // rows, never before the first.
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 6.dp),
        color = MaterialTheme.colorScheme.outline
    )
}

// ─────── Previews ───────

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun AdminReportsPreview() {
    // Renders the content with a default-constructed state and no-op callbacks, so what shows
    // depends only on the state's defaults.
    Hawk_WalletTheme {
        AdminReportsContent(
            uiState = AdminReportsUiState(),
            onBackClick = {},
            onRefresh = {},
            onPresetSelect = {},
            onCustomSelect = { _, _ -> }
        )
    }
}
