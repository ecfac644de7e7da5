/*
 * Renders the admin payouts list. AdminPayoutsScreen collects the view model's list state,
 * triggers a refresh on entry, and hands that state plus view-model callbacks to
 * AdminPayoutsContent. AdminPayoutsContent fills the shared AdminListScaffold with payout texts
 * and filters, and draws one PayoutCard per row. toUi flattens an API payout item, with its nested
 * order and member, into the row model the cards read. A tapped card passes only its payout id to
 * onPayoutClick, so navigation stays with the caller.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.data.remote.model.AdminPayoutItemDto
import com.example.hawk_wallet.ui.components.PayoutStatusChip
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayoutStatus
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Fixed copy for the scaffold's title, search hint, empty state and error state. The empty message
 * mentions pull-to-refresh, which reaches viewModel.refresh through onRefresh.
 */
private val PAYOUT_TEXTS = AdminListTexts(
    title = "Payouts",
    searchHint = "Reference, member, mobile or UTR",
    emptyTitle = "No payouts",
    emptyMessage = "Payouts appear here once an admin creates them on an order. Pull down to refresh.",
    errorTitle = "Couldn't load payouts",
)

/**
 * Moves the nested order and member fields up onto one flat row, and parses both status strings
 * with fromApi. A null utr or cancellation_reason becomes an empty string, while paidAt,
 * createdByName and paidByName pass through unchanged. Amounts and totals stay as the strings
 * received.
 */
fun AdminPayoutItemDto.toUi(): AdminPayoutRowUi = AdminPayoutRowUi(
    id = id,
    status = PayoutStatus.fromApi(status),
    amount = amount,
    providerCode = provider_code,
    providerName = provider_name,
    createdAt = created_at,
    paidAt = paid_at,
    orderId = order.id,
    orderReference = order.reference,
    orderStatus = OrderStatus.fromApi(order.status),
    payoutTarget = order.payout_target,
    payoutCommittedTotal = order.payout_committed_total,
    payoutPaidTotal = order.payout_paid_total,
    remainingToCommit = order.remaining_to_commit,
    memberId = member.id,
    memberName = member.name,
    memberMobileMasked = member.mobile_number_masked,
    upiId = upi_id,
    utr = utr.orEmpty(),
    cancellationReason = cancellation_reason.orEmpty(),
    createdByName = created_by_name,
    paidByName = paid_by_name,
)

@Composable
fun AdminPayoutsScreen(viewModel: AdminPayoutsViewModel, onBackClick: () -> Unit, onPayoutClick: (Long) -> Unit) {
    // collectAsState recomposes this screen whenever the view model emits a new list state.
    val uiState by viewModel.uiState.collectAsState()
    // Reload the list once when the screen enters composition.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // Most callbacks are method references straight into the view model. Only onBackClick and
    // onPayoutClick go back to the caller.
    AdminPayoutsContent(
        state = uiState,
        onBackClick = onBackClick,
        onFilterSelect = viewModel::selectFilter,
        onSearchInputChange = viewModel::onSearchInputChange,
        onSearch = viewModel::submitSearch,
        onClearSearch = viewModel::clearSearch,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onPayoutClick = onPayoutClick,
    )
}

@Composable
internal fun AdminPayoutsContent(
    state: AdminListUiState<AdminPayoutRowUi, AdminPayoutFilter>,
    onBackClick: () -> Unit,
    onFilterSelect: (AdminPayoutFilter) -> Unit,
    onSearchInputChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearSearch: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onPayoutClick: (Long) -> Unit,
) {
    // entries offers every AdminPayoutFilter value in declaration order. itemKey uses the payout
    // id, so rows keep their identity across refreshes and load-more appends.
    AdminListScaffold(
        state = state,
        texts = PAYOUT_TEXTS,
        filters = AdminPayoutFilter.entries,
        filterLabel = { it.label },
        onBackClick = onBackClick,
        onFilterSelect = onFilterSelect,
        onSearchInputChange = onSearchInputChange,
        onSearch = onSearch,
        onClearSearch = onClearSearch,
        onRefresh = onRefresh,
        onLoadMore = onLoadMore,
        itemKey = { it.id },
    ) { payout -> PayoutCard(payout = payout, onClick = { onPayoutClick(payout.id) }) }
}

@Composable
private fun PayoutCard(payout: AdminPayoutRowUi, onClick: () -> Unit) {
    OrderCard(modifier = Modifier.clickable(onClick = onClick)) {
        // The reference takes weight 1f, so a long reference shrinks and ends in an ellipsis
        // instead of pushing the status chip off the row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = payout.orderReference,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            PayoutStatusChip(status = payout.status)
        }
        MemberLine(
            name = payout.memberName,
            mobileMasked = payout.memberMobileMasked,
            modifier = Modifier.padding(top = 2.dp),
        )
        // Bottom alignment lines up the amount with the last text line of the provider column.
        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // The amount and the provider column split the row by weight 1 to 1.4. With 240dp of
            // width, the amount gets about 100dp and the column about 140dp.
            CompactAmount(
                label = "Amount",
                amount = payout.amount,
                modifier = Modifier.weight(1f),
                emphasized = true,
            )
            Column(modifier = Modifier.weight(1.4f)) {
                Text(
                    text = "To ${payout.providerName}",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                )
                // createdAt is still the raw API timestamp string here; DisplayFormat.dateTime
                // turns it into display text.
                Text(
                    text = "Created ${DisplayFormat.dateTime(payout.createdAt)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Only id and status take parameters, so previews can vary them per row. The fields the call
 * leaves out, such as upiId and utr, rely on the row class's defaults. The sample totals agree:
 * 50.00 committed plus 215.00 remaining to commit equals the 265.00 payout target.
 */
fun previewPayoutRow(
    id: Long = 3L,
    status: PayoutStatus = PayoutStatus.PENDING,
): AdminPayoutRowUi = AdminPayoutRowUi(
    id = id,
    status = status,
    amount = "50.00",
    providerCode = "PHONEPE",
    providerName = "PhonePe",
    createdAt = "2026-09-26T12:00:00Z",
    paidAt = null,
    orderId = 7L,
    orderReference = "HW-3KD9QX2M7P",
    orderStatus = OrderStatus.PAYOUT_IN_PROGRESS,
    payoutTarget = "265.00",
    payoutCommittedTotal = "50.00",
    payoutPaidTotal = "0.00",
    remainingToCommit = "215.00",
    memberId = 12L,
    memberName = "Test Member",
    memberMobileMasked = "******1234",
)

@Preview(showBackground = true, name = "Payouts — mixed")
@Composable
private fun AdminPayoutsPreview() {
    Hawk_WalletTheme {
        // Two rows with distinct ids show a pending chip and a cancelled chip side by side.
        // hasNext is false, so the list offers no more pages to load.
        AdminPayoutsContent(
            state = AdminListUiState(
                filter = AdminPayoutFilter.ALL,
                items = listOf(
                    previewPayoutRow(id = 3L, status = PayoutStatus.PENDING),
                    previewPayoutRow(id = 1L, status = PayoutStatus.CANCELLED),
                ),
                hasNext = false,
            ),
            onBackClick = {}, onFilterSelect = {}, onSearchInputChange = {},
            onSearch = {}, onClearSearch = {}, onRefresh = {}, onLoadMore = {}, onPayoutClick = {},
        )
    }
}
