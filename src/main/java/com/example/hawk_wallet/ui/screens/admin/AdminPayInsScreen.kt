/*
 * Builds the admin pay-in review list. AdminPayInsScreen collects the view model's list state,
 * asks for a refresh when it enters composition, and passes each user action to the view model
 * through AdminPayInsContent. AdminPayInsContent hands the state, the fixed texts and every pay-in
 * filter to the shared AdminListScaffold. Each row is an AdminPayInRowUi mapped from the API DTO
 * by toUi and drawn by PayInCard. Tapping a card reports only the pay-in id to the caller, which
 * decides where to go next.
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
import com.example.hawk_wallet.data.remote.model.AdminPayInItemDto
import com.example.hawk_wallet.ui.components.PayInStatusChip
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.BuyMethodSummaryUiModel
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayInStatus
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Fixed copy for the shared list scaffold. The empty message tells members they can pull down to
 * refresh, and that gesture reaches onRefresh.
 */
private val PAY_IN_TEXTS = AdminListTexts(
    title = "Pay-In Review",
    searchHint = "Reference, member, mobile or UTR",
    emptyTitle = "No pay-ins",
    emptyMessage = "Pay-ins appear here as soon as members submit a UTR. Pull down to refresh.",
    errorTitle = "Couldn't load pay-ins",
)

/**
 * Flattens the nested order and member objects into one flat row and turns the raw status strings
 * into enums through fromApi. A null rejection_reason becomes an empty string, so the row never
 * holds null there. A null buy_method leaves paidFrom null instead of building an empty summary.
 */
fun AdminPayInItemDto.toUi() = AdminPayInRowUi(
    id = id,
    status = PayInStatus.fromApi(status),
    amount = amount,
    utr = utr,
    submittedAt = submitted_at,
    reviewedAt = reviewed_at,
    orderId = order.id,
    orderReference = order.reference,
    orderStatus = OrderStatus.fromApi(order.status),
    orderAmount = order.order_amount,
    payoutTarget = order.payout_target,
    memberId = member.id,
    memberName = member.name,
    memberMobileMasked = member.mobile_number_masked,
    payeeVpa = payee_vpa,
    paidFrom = buy_method?.let {
        BuyMethodSummaryUiModel(
            providerCode = it.provider_code,
            providerName = it.provider_name,
            label = it.label,
            upiId = it.upi_id,
        )
    },
    rejectionReason = rejection_reason.orEmpty(),
    reviewedByName = reviewed_by_name,
)

@Composable
fun AdminPayInsScreen(
    viewModel: AdminPayInsViewModel,
    onBackClick: () -> Unit,
    onPayInClick: (payInId: Long) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // The Unit key runs the refresh once each time the screen enters composition. Recompositions
    // caused by new uiState values do not refetch, so the effect cannot loop on its own results.
    LaunchedEffect(Unit) { viewModel.refresh() }

    AdminPayInsContent(
        state = uiState,
        onBackClick = onBackClick,
        onFilterSelect = viewModel::selectFilter,
        onSearchInputChange = viewModel::onSearchInputChange,
        onSearch = viewModel::submitSearch,
        onClearSearch = viewModel::clearSearch,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onPayInClick = onPayInClick,
    )
}

@Composable
internal fun AdminPayInsContent(
    state: AdminListUiState<AdminPayInRowUi, AdminPayInFilter>,
    onBackClick: () -> Unit,
    onFilterSelect: (AdminPayInFilter) -> Unit,
    onSearchInputChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearSearch: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onPayInClick: (Long) -> Unit,
) {
    // Because filters comes from AdminPayInFilter.entries, every enum constant appears as a
    // filter, in declaration order. Keying items by id keeps each card's identity stable when a
    // refresh or loadMore inserts or reorders rows.
    AdminListScaffold(
        state = state,
        texts = PAY_IN_TEXTS,
        filters = AdminPayInFilter.entries,
        filterLabel = { it.label },
        onBackClick = onBackClick,
        onFilterSelect = onFilterSelect,
        onSearchInputChange = onSearchInputChange,
        onSearch = onSearch,
        onClearSearch = onClearSearch,
        onRefresh = onRefresh,
        onLoadMore = onLoadMore,
        itemKey = { it.id },
    ) { payIn ->
        PayInCard(payIn = payIn, onClick = { onPayInClick(payIn.id) })
    }
}

/**
 * Wraps a shared order card in a click modifier, so the whole card surface is the tap target.
 */
@Composable
private fun PayInCard(payIn: AdminPayInRowUi, onClick: () -> Unit) {
    OrderCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight of 1 together with ellipsis lets a long order reference shrink, so the
            // status chip beside it keeps its full width.
            Text(
                text = payIn.orderReference,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            PayInStatusChip(payIn.status)
        }
        // The member line shows only the masked mobile number that the API provides.
        MemberLine(
            name = payIn.memberName,
            mobileMasked = payIn.memberMobileMasked,
            modifier = Modifier.padding(top = 2.dp),
        )
        // The amount and UTR columns split the row width 1 to 1.4. The UTR and submission time get
        // 1.4 / 2.4, about 58% of the width, because they are the longer strings. Bottom alignment
        // lines up the amount with the last text line.
        Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.Bottom) {
            CompactAmount(
                label = "Amount",
                amount = payIn.amount,
                modifier = Modifier.weight(1f),
                emphasized = true,
            )
            Column(modifier = Modifier.weight(1.4f)) {
                Text(
                    text = "UTR ${payIn.utr}",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                )
                // submittedAt stays a raw API timestamp string in the row model, and DisplayFormat
                // formats it only at render time.
                Text(
                    text = "Submitted ${DisplayFormat.dateTime(payIn.submittedAt)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun AdminPayInsPreview() = Hawk_WalletTheme {
    // The preview shows two rows under the UNDER_REVIEW filter: id 9 with the default under-review
    // status and id 10 as CONFIRMED. isLoading is false, so the rows render instead of a loading
    // state.
    AdminPayInsContent(
        state = AdminListUiState<AdminPayInRowUi, AdminPayInFilter>(
            filter = AdminPayInFilter.UNDER_REVIEW,
            isLoading = false,
            items = listOf(
                previewPayIn(),
                previewPayIn(id = 10, status = PayInStatus.CONFIRMED),
            ),
        ),
        onBackClick = {},
        onFilterSelect = {},
        onSearchInputChange = {},
        onSearch = {},
        onClearSearch = {},
        onRefresh = {},
        onLoadMore = {},
        onPayInClick = {},
    )
}

/**
 * Sample row whose id and status can be overridden. reviewedAt is null to match the default
 * under-review status. Fields not passed here keep the defaults declared by AdminPayInRowUi.
 */
fun previewPayIn(id: Long = 9, status: PayInStatus = PayInStatus.UNDER_REVIEW) = AdminPayInRowUi(
    id = id,
    status = status,
    amount = "255.00",
    utr = "012345678901",
    submittedAt = "2026-09-26T10:05:00Z",
    reviewedAt = null,
    orderId = 7,
    orderReference = "HW-3KD9QX2M7P",
    orderStatus = OrderStatus.PAYMENT_UNDER_REVIEW,
    orderAmount = "255.00",
    payoutTarget = "265.00",
    memberId = 12,
    memberName = "Asha Kumar",
    memberMobileMasked = "******3210",
)
