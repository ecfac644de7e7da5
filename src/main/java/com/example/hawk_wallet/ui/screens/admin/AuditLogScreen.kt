/*
 * Shows the admin audit log as a paged, searchable list built on the shared admin list scaffold.
 * AuditLogScreen collects the view model's list state and action options, asks for a refresh, and
 * wires view-model methods into a stateless content composable. The content builds one filter chip
 * per action plus an "all actions" chip. A header button opens a date-range dialog, and its result
 * is merged into the current filter, while a dismissible chip shows and clears an active range.
 * Each event is drawn as a clickable card that passes its id up, and toUi turns server DTOs into
 * the rows being drawn.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.data.remote.model.AuditEventDto
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.screens.profile.roleLabel
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * The strings are passed by position, so their order must match the parameter order of
 * AdminListTexts. Swapping two of them still compiles but puts the text in the wrong place.
 */
private val AUDIT_TEXTS = AdminListTexts(
    "Audit Log",
    "Actor name, mobile or target",
    "No audit events",
    "Nothing has been recorded for this filter yet.",
    "Couldn't load the audit log",
)

/**
 * Maps the server event for display. A missing actor is shown as "System" with no masked mobile. A
 * missing metadata map becomes an empty list. Primitive values are unwrapped, so a JSON string
 * shows without quotes. Objects and arrays keep their JSON text, so {"a":1} stays {"a":1}. The
 * target joins type and id, e.g. "pay_in #9".
 */
fun AuditEventDto.toUi(): AuditEventUi = AuditEventUi(
    id = id,
    action = action,
    actionLabel = action_label,
    actorText = actor?.let { "${it.name} (${roleLabel(it.role)})" } ?: "System",
    actorMobileMasked = actor?.mobile_number_masked,
    target = "$target_type #$target_id",
    createdAt = created_at,
    ipAddress = ip_address,
    metadata = metadata.orEmpty().map { (key, value) ->
        key to if (value.isJsonPrimitive()) value.asString else value.toString()
    },
)

@Composable
fun AuditLogScreen(
    viewModel: AuditLogViewModel,
    onBackClick: () -> Unit,
    onEventClick: (Long) -> Unit,
) {
    // Both flows are observed separately, so a change to the action list recomposes the chips
    // without touching the list state.
    val state by viewModel.uiState.collectAsState()
    val actions by viewModel.actions.collectAsState()
    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition. Returning to the screen therefore reloads it.
    LaunchedEffect(Unit) { viewModel.refresh() }
    AuditLogContent(
        state = state,
        actions = actions,
        onBackClick = onBackClick,
        onFilterSelect = viewModel::selectFilter,
        onSearchInputChange = viewModel::onSearchInputChange,
        onSearch = viewModel::submitSearch,
        onClearSearch = viewModel::clearSearch,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onEventClick = onEventClick,
    )
}

@Composable
private fun AuditLogContent(
    state: AdminListUiState<AuditEventUi, AuditFilter>,
    actions: List<AuditActionOption>,
    onBackClick: () -> Unit,
    onFilterSelect: (AuditFilter) -> Unit,
    onSearchInputChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearSearch: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onEventClick: (Long) -> Unit,
) {
    // Saveable, so an open date dialog stays open after a configuration change such as rotation.
    var showDatePicker by rememberSaveable { mutableStateOf(false) }
    val filter = state.filter
    // Chip labels come from the action list; a chip with a null action means all actions.
    val actionLabels = actions.associate { it.value to it.label }
    // Every chip copies the current filter and changes only the action, so switching actions keeps
    // any date range. With two actions this yields three chips: all, first, second.
    val filters = listOf(filter.copy(action = null)) + actions.map { filter.copy(action = it.value) }

    if (showDatePicker) {
        // The dialog is closed before the filter is sent. Only the two date fields are replaced,
        // so the selected action and the rest of the filter stay as they were.
        AdminDateRangeDialog(
            onDismiss = { showDatePicker = false },
            onConfirm = { from, to ->
                showDatePicker = false
                onFilterSelect(filter.copy(dateFrom = from, dateTo = to))
            },
        )
    }

    // The chip label uses the action's display label and falls back to the raw action value when
    // no label is found. The chip with a null action is shown as "All actions".
    AdminListScaffold(
        state = state,
        texts = AUDIT_TEXTS,
        filters = filters,
        filterLabel = { it.action?.let { action -> actionLabels[action] ?: action } ?: "All actions" },
        onBackClick = onBackClick,
        onFilterSelect = onFilterSelect,
        onSearchInputChange = onSearchInputChange,
        onSearch = onSearch,
        onClearSearch = onClearSearch,
        onRefresh = onRefresh,
        onLoadMore = onLoadMore,
        itemKey = { item: AuditEventUi -> item.id },
        headerActions = {
            IconButton(onClick = { showDatePicker = true }) {
                // The icon has no visible text, so this description is what accessibility services
                // read out.
                Icon(Icons.Outlined.DateRange, contentDescription = "Filter by date range")
            }
        },
        extraFilterContent = {
            val dateFrom = filter.dateFrom
            val dateTo = filter.dateTo
            if (dateFrom != null && dateTo != null) {
                // The range chip is shown only when both ends are set. A half-filled range shows
                // nothing here. Tapping the chip clears both dates in one filter update and keeps
                // the action.
                AssistChip(
                    onClick = { onFilterSelect(filter.copy(dateFrom = null, dateTo = null)) },
                    label = { Text("$dateFrom – $dateTo") },
                    trailingIcon = {
                        Icon(
                            imageVector = Icons.Outlined.Close,
                            contentDescription = "Clear date range",
                            modifier = Modifier.size(18.dp),
                        )
                    },
                    modifier = Modifier.padding(horizontal = screenHorizontalPadding),
                )
            }
        },
        itemContent = { item ->
            AuditEventCard(event = item, onClick = { onEventClick(item.id) })
        },
    )
}

@Composable
private fun AuditEventCard(
    event: AuditEventUi,
    onClick: () -> Unit,
) {
    // The whole card is the tap target, and the click forwards the event's id.
    OrderCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight gives the label all width left after the timestamp, so a long label is
            // cut with an ellipsis and the time stays visible.
            Text(
                text = event.actionLabel,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // createdAt stays as the server's string in the UI model and is only formatted here
            // for display.
            Text(
                text = DisplayFormat.dateTime(event.createdAt),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // For events without an actor, actorText is "System" and the masked mobile is null.
        MemberLine(
            name = event.actorText,
            mobileMasked = event.actorMobileMasked,
            modifier = Modifier.padding(top = 2.dp),
        )
        // The target, for example "pay_in #9", is kept to one line so every card has the same
        // height.
        Text(
            text = event.target,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun AuditLogPreview() {
    Hawk_WalletTheme {
        // The preview marks the pay-in action as selected so its chip shows as active. hasNext is
        // true so the list shows that more pages can be loaded.
        AuditLogContent(
            state = AdminListUiState(
                isLoading = false,
                error = null,
                isLoadingMore = false,
                paginationError = null,
                items = listOf(
                    AuditEventUi(
                        id = 1L,
                        action = "pay_in.confirmed",
                        actionLabel = "Pay-in confirmed",
                        actorText = "Sample Admin (Admin)",
                        actorMobileMasked = "******0000",
                        target = "pay_in #9",
                        createdAt = "2026-07-14T10:30:00Z",
                        ipAddress = "203.0.113.1",
                        metadata = listOf("Before" to "…", "After" to "…"),
                    ),
                ),
                hasNext = true,
                search = "",
                filter = AuditFilter(action = "pay_in.confirmed"),
            ),
            actions = listOf(
                AuditActionOption("pay_in.confirmed", "Pay-in confirmed", count = 3),
                AuditActionOption("payout.paid", "Payout marked paid", count = 8),
            ),
            onBackClick = {},
            onFilterSelect = {},
            onSearchInputChange = {},
            onSearch = {},
            onClearSearch = {},
            onRefresh = {},
            onLoadMore = {},
            onEventClick = {},
        )
    }
}
