/*
 * Shows the admin order list by wiring a view model's state and actions into a shared admin list
 * scaffold, with each order rendered as a read-only summary card. AdminOrdersScreen collects the
 * view model's state, starts a refresh, and hands the state and method references to
 * AdminOrdersContent. AdminOrdersContent holds no state of its own, so previews and tests can feed
 * it a fixed AdminListUiState. Taps only go outward: a card reports its order id, and the optional
 * header action reports a request to create an offer.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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

import com.example.hawk_wallet.ui.components.OrderStatusChip
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.AdminOrderUiModel
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

// Texte für die gemeinsame Admin-Listenfläche (Orders).
private val ORDER_TEXTS = AdminListTexts(
    title = "Orders",
    searchHint = "Reference, member name or mobile",
    emptyTitle = "No orders",
    emptyMessage = "Orders appear here as soon as members claim them. Pull down to refresh.",
    errorTitle = "Couldn't load orders"
)

/**
 * Screen für die Admin-Orderliste mit Status-Filter, Suche über Referenz,
 * Mitgliedsname oder Mobilnummer, Pull-to-Refresh und Nachladen beim Scrollen.
 * Ein Tap auf eine Order ruft [onOrderClick] mit ihrer ID auf. Ist
 * [onCreateOfferClick] gesetzt, erscheint in der Kopfzeile eine Aktion zum
 * Anlegen eines Angebots.
 */
@Composable
fun AdminOrdersScreen(
    viewModel: AdminOrdersViewModel,
    onBackClick: (() -> Unit)?,
    onOrderClick: (Long) -> Unit,
    onCreateOfferClick: (() -> Unit)? = null,
    bottomBar: @Composable () -> Unit = {}
) {
    // collectAsState without an initial value only exists for a StateFlow, so the first
    // composition already reads the view model's current value.
    val uiState by viewModel.uiState.collectAsState()
    // The Unit key runs this refresh once each time the screen enters composition, not on
    // recompositions; leaving and returning triggers another load.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // View model methods are passed as references, so this screen adds no logic of its own between
    // the list and the view model.
    AdminOrdersContent(
        state = uiState,
        onBackClick = onBackClick,
        onFilterSelect = viewModel::selectFilter,
        onSearchInputChange = viewModel::onSearchInputChange,
        onSearch = viewModel::submitSearch,
        onClearSearch = viewModel::clearSearch,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onOrderClick = onOrderClick,
        onCreateOfferClick = onCreateOfferClick,
        bottomBar = bottomBar
    )
}

/** Zustandslose Orderliste (einbettbar/testbar). */
@Composable
internal fun AdminOrdersContent(
    state: AdminListUiState<AdminOrderUiModel, AdminOrderFilter>,
    onBackClick: (() -> Unit)?,
    onFilterSelect: (AdminOrderFilter) -> Unit,
    onSearchInputChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearSearch: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onOrderClick: (Long) -> Unit,
    onCreateOfferClick: (() -> Unit)?,
    bottomBar: @Composable () -> Unit
) {
    // Every AdminOrderFilter entry becomes a filter option in declaration order, and items are
    // keyed by order id, so ids must be unique within the list.
    AdminListScaffold(
        state = state,
        texts = ORDER_TEXTS,
        filters = AdminOrderFilter.entries,
        filterLabel = { it.label },
        onBackClick = onBackClick,
        onFilterSelect = onFilterSelect,
        onSearchInputChange = onSearchInputChange,
        onSearch = onSearch,
        onClearSearch = onClearSearch,
        onRefresh = onRefresh,
        onLoadMore = onLoadMore,
        itemKey = { it.id },
        headerActions = {
            if (onCreateOfferClick != null) {
                // onCreateOfferClick is a val parameter, so the null check smart-casts it here;
                // when it is null, the header stays empty.
                IconButton(onClick = onCreateOfferClick) { AdminNewOfferIcon() }
            }
        },
        bottomBar = bottomBar,
        itemContent = { order ->
            AdminOrderSummaryCard(order, onClick = { onOrderClick(order.id) })
        }
    )
}

/** Read-only-Zusammenfassung einer Order (Referenz/Status, Mitgliedsname/Datum,
 *  Betragskompakt) auf dem OrderCard-Rahmen — der Tap ist die einzige
 *  Interaktion und ruft [onClick] auf. */
@Composable
private fun AdminOrderSummaryCard(order: AdminOrderUiModel, onClick: () -> Unit) {
    // Making the whole card clickable keeps the tap as the card's only interaction, and every tap
    // calls onClick.
    OrderCard(modifier = Modifier.clickable(onClick = onClick)) {
        // Only the reference text gets weight(1f), so the status chip keeps its natural width and
        // a long reference is cut off with an ellipsis instead.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = order.reference,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            // The chip takes the status unchanged; the card does no status-to-text mapping itself.
            OrderStatusChip(status = order.status)
        }
        // The member name and claim time share one line, joined by a middle dot, such as "Asha
        // Kumar · " followed by DisplayFormat's rendering of claimedAt.
        MemberLine(
            name = "${order.memberName} · ${DisplayFormat.dateTime(order.claimedAt)}",
            null,
            modifier = Modifier.padding(top = 2.dp)
        )
        // The amounts are preformatted strings shown as given, with no arithmetic here; the third
        // element of each triple is true only for the payout target.
        CompactAmountRow(
            Triple("You Pay", order.orderAmount, false),
            Triple("Income", order.incomeAmount, false),
            Triple("Payout Target", order.payoutTarget, true)
        )
    }
}

/**
 * Pulled out so the header action's icon and its accessibility text live in one place.
 */
@Composable
private fun AdminNewOfferIcon() {
    Icon(Icons.Filled.Add, contentDescription = "Create offer")
}

// ---------------------------------------------------------------- Previews

fun previewAdminOrder(
    status: OrderStatus = OrderStatus.PAYMENT_UNDER_REVIEW
) = AdminOrderUiModel(
    id = 7,
    reference = "HW-3KD9QX2M7P",
    status = status,
    memberId = 12,
    memberName = "Asha Kumar",
    orderAmount = "255.00",
    incomeRate = "4.00",
    incomeAmount = "10.20",
    payoutTarget = "265.20",
    payoutCommittedTotal = "0.00",
    payoutPaidTotal = "0.00",
    claimedAt = "2026-09-26T10:00:00Z",
    expiresAt = null,
    activatedAt = null,
    completedAt = null
)

/**
 * The sample amounts agree with each other: 255.00 at a rate of 4.00 gives an income of 10.20, and
 * 255.00 plus 10.20 gives the payout target of 265.20.
 */
@Preview(name = "Admin Bestellungen – Inhalt", showBackground = true)
@Composable
private fun AdminOrdersPreview() {
    Hawk_WalletTheme {
        // All three sample orders share one reference, so each copy gets its own id; the list keys
        // items by id, and a repeated id would give duplicate keys.
        AdminOrdersContent(
            state = AdminListUiState(
                filter = AdminOrderFilter.ALL,
                items = listOf(
                    previewAdminOrder(OrderStatus.PAYMENT_UNDER_REVIEW),
                    previewAdminOrder(OrderStatus.PAYOUT_IN_PROGRESS).copy(id = 8),
                    previewAdminOrder(OrderStatus.EXPIRED).copy(id = 9)
                )
            ),
            onBackClick = {},
            onFilterSelect = {},
            onSearchInputChange = {},
            onSearch = {},
            onClearSearch = {},
            onRefresh = {},
            onLoadMore = {},
            onOrderClick = {},
            onCreateOfferClick = {},
            bottomBar = {}
        )
    }
}
