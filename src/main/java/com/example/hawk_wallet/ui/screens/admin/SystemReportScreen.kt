/*
 * Loads a SystemReportDto through SystemReportViewModel and shows it as a pull-to-refresh list of
 * count cards followed by a per-admin workload table. SystemReportScreen only wires the view model
 * to the UI. SystemReportContent is stateless and takes the state and a refresh callback, which is
 * also how the preview drives it with sample data. Counts are read straight from DTO fields, while
 * each workload row is mapped into AdminWorkloadUi for WorkloadStrip.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.data.remote.model.AdminWorkloadRowDto
import com.example.hawk_wallet.data.remote.model.SystemReportDto
import com.example.hawk_wallet.data.remote.model.TotalActiveDto
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.profile.ProfileTag
import com.example.hawk_wallet.ui.screens.profile.roleLabel
import com.example.hawk_wallet.ui.theme.HawkCoral
import com.example.hawk_wallet.ui.theme.HawkIndigo
import com.example.hawk_wallet.ui.theme.HawkVioletBlue
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * This is the stateful entry point, and everything it renders is delegated to SystemReportContent.
 */
@Composable
fun SystemReportScreen(
    viewModel: SystemReportViewModel,
    onBackClick: () -> Unit
) {
    // Each new state emitted by the view model recomposes the content below.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, so this loads once when the screen enters composition; recompositions don't
    // trigger another request, but leaving and re-entering the screen does.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // The same refresh callback serves both pull-to-refresh and the Retry button.
    SystemReportContent(uiState, onBackClick, viewModel::refresh)
}

/**
 * Everything shown depends only on uiState and the two callbacks, which is what lets the preview
 * render it without a view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SystemReportContent(
    uiState: SystemReportUiState,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit
) {
    // Copying the report into a local val lets the else branch use it as non-null.
    val report = uiState.report

    Scaffold(
        topBar = { HawkBackTopBar(title = "System Reports", onBackClick = onBackClick) },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding)
        when {
            // The full-screen error appears only while no report has ever loaded. Once a report
            // exists, a failed refresh keeps the old data on screen instead of replacing it.
            report == null && uiState.error != null ->
                CenteredMessage(
                    title = "Couldn't load the system report",
                    message = uiState.error,
                    modifier = contentModifier,
                    actionLabel = "Retry",
                    onAction = onRefresh
                )
            // With no report and no error, the spinner shows whatever isLoading says, so the first
            // frame before the effect runs is never blank.
            report == null -> CenteredLoading(modifier = contentModifier)
            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = contentModifier.fillMaxSize()
            ) {
                // Each card is its own lazy item with 16 dp of content padding and 12 dp between
                // items.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Admins and members show a total with an active subset. The cards after them
                    // show a single count.
                    item { TotalActiveCard(title = "Admins", counts = report.admins) }
                    item { TotalActiveCard(title = "Members", counts = report.members) }
                    item { PaymentTotalsSection("Active orders", report.active_orders) }
                    item { PaymentTotalsSection("Pending pay-ins", report.pending_payins) }
                    item { PaymentTotalsSection("Pending payouts", report.pending_payouts) }
                    // Only the support card carries a note, built from stranded_open_support. With
                    // two open conversations and none stranded, it reads "0 without an active
                    // admin".
                    item {
                        PaymentTotalsSection(
                            "Open support conversations",
                            report.open_support,
                            "${report.stranded_open_support} without an active admin"
                        )
                    }
                    // This header is always shown, even when the workload section below ends up as
                    // a message instead of rows.
                    item {
                        Text(
                            text = "Admin workload",
                            color = HawkIndigo,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.padding(top = 10.dp)
                        )
                    }
                    // This item sits before the rows, so the legend, error or empty message always
                    // appears directly above any workload cards.
                    item {
                        // When the workload query failed but other stats loaded,
                        // surface the message inline rather than hiding the section.
                        val workloadError = uiState.error?.takeIf { report.workload.isEmpty() }
                        when {
                            // workloadError is non-null only when the workload list is empty, so a
                            // refresh error never hides rows that have already loaded.
                            workloadError != null -> CenteredMessage(
                                title = "Couldn't load the workload breakdown",
                                message = workloadError
                            )
                            // An empty list with no error means the query succeeded with zero
                            // admins, which is different from the failure case above.
                            report.workload.isEmpty() -> CenteredMessage(
                                title = "No team workload yet",
                                message = "Admin activity appears here once the team starts work."
                            )
                            else -> OrderCard {
                                // This legend is the only column header for the strips below. Its
                                // order must match the AdminWorkloadUi arguments in
                                // WorkloadRowCard (support, payouts created, pay-ins reviewed,
                                // payouts paid), or the labels will describe the wrong numbers.
                                Text(
                                    text = "Tickets assigned · payouts created (withdrawals) · pay-ins reviewed · payouts paid (withdrawals)",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                    // LazyColumn throws on duplicate keys, so the id must be unique across rows.
                    // Stable keys also keep each row's state when the list reorders.
                    items(report.workload, key = { it.id }) { row ->
                        WorkloadRowCard(row)
                    }
                }
            }
        }
    }
}

/**
 * A card showing a single metric (e.g. open conversations) as the main
 * value with the active subset underneath.
 */
@Composable
private fun TotalActiveCard(
    title: String,
    counts: TotalActiveDto,
    modifier: Modifier = Modifier
) {
    // The total is the bold main figure and the active count sits beneath it. Admins with total 3
    // and active 2 show "3" over "2 active".
    OrderCard(modifier = modifier, title = title) {
        Text(
            text = counts.total.toString(),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        Text(
            text = "${counts.active} active",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/** A card with one count as its main value and an optional note underneath. */
@Composable
private fun PaymentTotalsSection(title: String, count: Int, note: String? = null) {
    // The note line is left out when note is null, which is every card except open support.
    OrderCard(title = title) {
        Text(
            text = count.toString(),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        note?.let {
            Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** One row of the per-admin workload table: identity header plus indicator strip. */
@Composable
private fun WorkloadRowCard(row: AdminWorkloadRowDto) {
    // The name row sits above the strip of four counts, which gets 10 dp of top padding.
    OrderCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name all the leftover width, and ellipsizing it keeps the role
            // and status tags visible when a name is long.
            Text(
                text = row.name,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The role tag's label comes from roleLabel. It is violet-blue when isSuperAdmin
            // accepts the row's role and indigo otherwise.
            ProfileTag(
                roleLabel(row.role),
                if (isSuperAdmin(row.role)) HawkVioletBlue else HawkIndigo
            )
            // The spacer is only added together with the second tag, so active admins get no
            // trailing gap.
            if (!row.is_active) {
                Spacer(Modifier.width(6.dp))
                ProfileTag("Deactivated", HawkCoral)
            }
        }
        // Each DTO field is mapped to one strip slot. payoutsPaid takes payouts_paid, matching
        // "payouts paid" in the legend.
        WorkloadStrip(
            workload = AdminWorkloadUi(
                openSupport = row.open_support_conversations,
                pendingPayoutsCreated = row.pending_payouts_created,
                payInsReviewed = row.pay_ins_reviewed,
                payoutsPaid = row.payouts_paid
            ),
            modifier = Modifier.padding(top = 10.dp)
        )
    }
}

/**
 * The preview calls the private wrapper so the sample content is rendered inside the app theme.
 */
@Preview(showSystemUi = false, showBackground = false)
@Composable
private fun SystemReportPreview() {
    // The theme supplies the MaterialTheme colors and typography that the content reads.
    Hawk_WalletTheme {
        SystemReportPreviewContent()
    }
}

// Preview content of the system report with sample data
@Composable
internal fun SystemReportPreviewContent() {
    // The sample report has a non-empty workload list, so the preview takes the table path. Its
    // zero stranded count still shows the support note.
    SystemReportContent(
        uiState = SystemReportUiState(
            report = SystemReportDto(
                admins = TotalActiveDto(total = 3, active = 2),
                members = TotalActiveDto(total = 128, active = 120),
                active_orders = 14,
                pending_payins = 3,
                pending_payouts = 5,
                open_support = 2,
                stranded_open_support = 0,
                workload = listOf(
                    AdminWorkloadRowDto(
                        id = 2L,
                        name = "Riley Moss",
                        role = "ADMIN",
                        is_active = true,
                        open_support_conversations = 2,
                        pending_payouts_created = 1,
                        pay_ins_reviewed = 12,
                        payouts_paid = 8,
                    ),
                    AdminWorkloadRowDto(
                        id = 1L,
                        name = "Casey",
                        role = "SUPER_ADMIN",
                        is_active = true,
                        open_support_conversations = 0,
                        pending_payouts_created = 0,
                        pay_ins_reviewed = 3,
                        payouts_paid = 1,
                    ),
                )
            )
        ),
        onBackClick = {},
        onRefresh = {}
    )
}
