/*
 * Renders two paged list screens for the team area: team members, filterable by level, and
 * commission history. Each public screen collects its view model's state flows and passes plain
 * values and callbacks to an internal Content composable, which the previews also drive with fixed
 * data. Both Content composables hand their rows to the shared PagedList. PagedList uses
 * PagedListUiState to choose between a centred spinner, an error item, an empty item, or header,
 * rows and a load-more footer. Level selection, refresh and load-more travel back to the view
 * model only through callbacks, and nothing here keeps its own state.
 */
package com.example.hawk_wallet.ui.screens.team

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.ScreenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkEmerald
import com.example.hawk_wallet.ui.theme.hawkIndigo

// ── Team Members ─────────────────────────────────────────────────────────────

/**
 * "Your team members" — filterable by level.
 */
@Composable
fun TeamMembersScreen(viewModel: TeamMembersViewModel, onBackClick: () -> Unit) {
    // The three flows are collected separately, and a new value from any of them recomposes the
    // screen with the latest value of all three.
    val state by viewModel.uiState.collectAsState()
    val level by viewModel.level.collectAsState()
    val levels by viewModel.levels.collectAsState()
    // The method references are bound to this view model instance, so the stateless content below
    // never holds the view model itself.
    TeamMembersContent(
        uiState = state,
        selectedLevel = level,
        levels = levels,
        onSelectLevel = viewModel::selectLevel,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onBackClick = onBackClick,
    )
}

/**
 * Stateless version of the team members screen: everything arrives as parameters, which lets the
 * preview render it without a view model.
 */
@Composable
internal fun TeamMembersContent(
    uiState: PagedListUiState<TeamMemberUi>,
    selectedLevel: Int?,
    levels: List<TeamLevelUi>,
    onSelectLevel: (Int?) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onBackClick: () -> Unit,
) {
    Scaffold(
        topBar = { HawkBackTopBar(title = "Team Members", onBackClick = onBackClick) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // The chip row sits in the Column above PagedList, outside its pull-to-refresh box, so
            // the chips stay visible and usable during loading, empty and error states.
            LevelFilter(levels, selectedLevel, onSelectLevel)
            // The header counts uiState.total rather than the loaded items, and uses the singular
            // only when total is exactly 1. PagedList shows the header only when items are
            // present, so a "0 members" text never appears.
            PagedList(
                uiState = uiState,
                onRefresh = onRefresh,
                onLoadMore = onLoadMore,
                // "3 members in your team" / "3 members at Level 2".
                header = (if (uiState.total == 1) "1 member" else "${uiState.total} members") +
                    (if (selectedLevel == null) " in your team" else " at Level $selectedLevel"),
                // An empty *filtered* level should say so rather than repeat
                // "your team".
                emptyTitle = if (selectedLevel == null) "No team members yet" else "No members at Level $selectedLevel",
                emptyMessage = "Members appear here when people register with your referral code, or with a code from your team.",
                errorTitle = "Couldn't load your team members",
            ) {
                // Each row is keyed by member.key, so the keys must be unique within the list,
                // because Compose rejects duplicate keys in a lazy list.
                items(uiState.items, key = { it.key }) { member ->
                    TeamMemberItem(member)
                }
            }
        }
    }
}

/**
 * The level chips, with "All" (null) first.
 */
@Composable
private fun LevelFilter(levels: List<TeamLevelUi>, selected: Int?, onSelect: (Int?) -> Unit) {
    // Keep a chip for the selected level even when it isn't among the known
    // levels, so the list below still shows which filter it belongs to.
    val shown = levels.map { it.level }.let { known ->
        if (selected != null && selected !in known) listOf(selected) + known else known
    }
    // Example: levels 1 and 2 with 5 selected gives shown = [5, 1, 2]. With null or 2 selected,
    // shown stays [1, 2].
    LazyRow(
        contentPadding = PaddingValues(horizontal = ScreenHorizontalPadding, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The "All" chip is always first and selects the null filter. It is selected exactly when
        // no level is chosen.
        item {
            LevelChip(label = "All", selected = selected == null, onClick = { onSelect(null) })
        }
        // Chips are keyed by their level number. Selecting one passes that number back through
        // onSelect, and the caller decides what the new selection is.
        items(shown, key = { it }) { level ->
            LevelChip(
                label = "Level $level",
                selected = selected == level,
                onClick = { onSelect(level) },
            )
        }
    }
}

/**
 * Holds no selection state of its own: the caller supplies the selected flag and reacts to the
 * click. Selected chips get an indigo label on a light indigo tint.
 */
@Composable
internal fun LevelChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.surface,
            selectedContainerColor = hawkIndigo.copy(alpha = 0.12f),
            selectedLabelColor = hawkIndigo,
        ),
    )
}

/**
 * One member row: a person badge, name and details in the middle, and the member's level tag at
 * the right.
 */
@Composable
private fun TeamMemberItem(member: TeamMemberUi) {
    OrderCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconBadge(Icons.Outlined.Person, hawkIndigo, hawkIndigo.copy(alpha = 0.1f))
            Spacer(Modifier.size(12.dp))
            // weight(1f) gives the text column all width left over after the badge and tag, which
            // keeps the tag pinned to the right edge.
            Column(Modifier.weight(1f)) {
                Text(member.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // The masked mobile and the join time are shown exactly as the UI model provides
                // them, joined with a middle dot.
                Text(
                    text = "${member.mobileMasked} · Joined ${member.joined}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LevelTag(member.level)
        }
    }
}

// ── Commission history ───────────────────────────────────────────────────────

@Composable
fun CommissionHistoryScreen(viewModel: CommissionHistoryViewModel, onBackClick: () -> Unit) {
    // Only one flow is needed here because commission history has no filter.
    val state by viewModel.uiState.collectAsState()
    // Same split as the team screen: the view model's refresh and loadMore are passed on as bound
    // method references.
    CommissionHistoryContent(
        uiState = state,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onBackClick = onBackClick,
    )
}

/**
 * Stateless commission history screen, driven by the preview with fixed data.
 */
@Composable
internal fun CommissionHistoryContent(
    uiState: PagedListUiState<CommissionUi>,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onBackClick: () -> Unit,
) {
    Scaffold(
        topBar = { HawkBackTopBar(title = "Commission History", onBackClick = onBackClick) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding)) {
            // header is null, so PagedList adds no header item and the list starts directly with
            // the cards.
            PagedList(
                uiState = uiState,
                onRefresh = onRefresh,
                onLoadMore = onLoadMore,
                header = null,
                emptyTitle = "No commission yet",
                emptyMessage =
                    "Commission appears here after a team member's payment is confirmed.",
                errorTitle = "Couldn't load your commission history",
            ) {
                // Cards are keyed by commission.id, so each id must appear at most once in the
                // loaded items.
                items(uiState.items, key = { it.id }) { commission ->
                    CommissionCard(commission)
                }
            }
        }
    }
}

/**
 * A commission card: the credited amount, its time and level at the top, then detail rows with the
 * rate, the confirmed base payment, the source member, the order and the pay-in.
 */
@Composable
internal fun CommissionCard(commission: CommissionUi) {
    OrderCard {
        // ── Who, and the figure. ─────────────────────────────────────────────
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconBadge(Icons.Outlined.Payments, hawkEmerald, hawkEmerald.copy(alpha = 0.1f))
            Spacer(Modifier.size(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    text = "+${commission.amount}",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = hawkEmerald,
                )
                Text(
                    text = commission.createdAt,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LevelTag(commission.level)
        }
        Spacer(Modifier.height(10.dp))
        DetailRow("Rate", commission.rate)
        DetailRow("Confirmed payment", commission.baseAmount)
        // Source name and masked mobile share one row, joined with a middle dot, as in the member
        // list.
        DetailRow("From", "${commission.sourceName} · ${commission.sourceMobileMasked}")
        DetailRow("Order", commission.orderReference)
        // The numeric pay-in id gets a "#" prefix, so 27 shows as "#27".
        DetailRow("Pay-in", "#${commission.payInId}")
    }
}

/**
 * A 40 dp tinted circle with the icon centred. contentDescription is null because the icon only
 * decorates the text beside it.
 */
@Composable
private fun IconBadge(icon: ImageVector, tint: Color, background: Color) {
    Box(Modifier.size(40.dp).background(background, CircleShape), contentAlignment = Alignment.Center) {
        Icon(icon, contentDescription = null, tint = tint)
    }
}

/**
 * RoundedCornerShape(50) rounds each corner by 50 percent, which turns the padded label into a
 * pill.
 */
@Composable
private fun LevelTag(level: Int) {
    Text(
        text = "Level $level",
        modifier = Modifier
            .background(hawkIndigo.copy(alpha = 0.12f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = hawkIndigo,
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

// ── Shared paged-list chrome ─────────────────────────────────────────────────

/**
 * The pull-to-refresh / empty / error / content skeleton shared by the team lists.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> PagedList(
    uiState: PagedListUiState<T>,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    /** Shown above the list once loaded — null for lists that need no context. */
    header: String?,
    emptyTitle: String,
    emptyMessage: String,
    errorTitle: String,
    items: LazyListScope.() -> Unit,
) {
    // This is true only while a load runs with nothing to show, such as the first load or a reload
    // of an empty list.
    val isInitialLoading = uiState.isLoading && uiState.items.isEmpty()
    // The pull indicator shows only when rows already exist. As a result, it and the centred
    // spinner are never both visible.
    PullToRefreshBox(
        isRefreshing = uiState.isLoading && uiState.items.isNotEmpty(),
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        // The list appears only once uiState.loaded is true and no initial load is running. In
        // every other case, including not loaded and not loading, the centred spinner shows.
        if (!isInitialLoading && uiState.loaded) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = ScreenHorizontalPadding, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                val error = uiState.errorMessage
                // An error replaces the list only when there are no rows. When rows exist, the
                // error is passed to the footer so the loaded rows stay on screen.
                if (uiState.items.isEmpty() && error != null) {
                    item {
                        ErrorItem(title = errorTitle, message = error, onRetry = onRefresh)
                    }
                } else if (uiState.items.isEmpty()) {
                    item { EmptyItem(emptyTitle, emptyMessage) }
                } else {
                    if (header != null) {
                        item { HeaderItem(message = header) }
                    }
                    // The caller's lambda runs with this LazyListScope as its receiver, so its
                    // items() calls add rows between the header and the footer.
                    items.invoke(this)

                    // Footer: spinner, retry or "load more".
                    item {
                        // The footer item is always added after the rows, even when it ends up
                        // drawing nothing.
                        LoadMoreFooter(
                            hasNext = uiState.hasNext,
                            isLoadingMore = uiState.isLoadingMore,
                            error = error,
                            onLoadMore = onLoadMore,
                        )
                    }
                }
            }
        } else {
            CenteredLoading()
        }
    }
}

@Composable
internal fun LoadMoreFooter(
    hasNext: Boolean,
    isLoadingMore: Boolean,
    error: String?,
    onLoadMore: () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Cases: error with more pages shows the banner and Retry; error on the last page shows
        // the banner only; no error with more pages shows "Load more"; loading more adds a
        // spinner; otherwise the column is empty.
        if (error != null) {
            AuthErrorBanner(message = error)
            if (hasNext) {
                // Retry calls onLoadMore rather than onRefresh, so it repeats the page request
                // instead of reloading the list.
                TextButton(onClick = onLoadMore) { Text("Retry") }
            }
        }
        when {
            // isLoadingMore is checked first in the when, so the spinner takes the place of the
            // "Load more" button while a page is loading.
            isLoadingMore -> CircularProgressIndicator(
                strokeWidth = 2.dp,
                modifier = Modifier.padding(8.dp).size(28.dp),
            )

            // The error check keeps "Load more" from appearing next to the Retry button added
            // above.
            hasNext && error == null -> {
                OutlinedButton(onClick = onLoadMore) { Text("Load more") }
            }
        }
    }
}

@Composable
private fun ErrorItem(title: String, message: String, onRetry: () -> Unit) {
    // From PagedList, onRetry is the refresh callback, because this item only appears when no rows
    // are loaded.
    CenteredMessage(title = title, message = message, actionLabel = "Retry", onAction = onRetry)
}

@Composable
private fun EmptyItem(title: String, message: String) {
    // The top padding moves the empty message down from the top of the list area.
    CenteredMessage(title = title, message = message, modifier = Modifier.padding(top = 48.dp))
}

@Composable
private fun HeaderItem(message: String) {
    // Muted text shown as the first list item, above the rows.
    Text(message, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

// ── Previews ─────────────────────────────────────────────────────────────────

@Preview(name = "Team members", showBackground = true)
@Composable
private fun TeamMembersPreview() {
    // total is 3 but only two items are given, so the header reads "3 members in your team" above
    // two rows. This shows that the header counts total, not the loaded items.
    Hawk_WalletTheme {
        TeamMembersContent(
            uiState = PagedListUiState(
                total = 3,
                items = listOf(
                    TeamMemberUi(
                        key = "m-1",
                        level = 1,
                        name = "Jane Doe",
                        mobileMasked = "0000•••0001",
                        joined = "28 Jul 2026, 10:15",
                    ),
                    TeamMemberUi(
                        key = "m-2",
                        level = 2,
                        name = "John Roe",
                        mobileMasked = "0000•••0002",
                        joined = "20 Jul 2026, 09:02",
                    ),
                ),
                isLoading = false,
                loaded = true,
            ),
            selectedLevel = null,
            levels = listOf(
                TeamLevelUi(1, true, "2%", 1, 1, "₹2.00"),
                TeamLevelUi(2, true, "1%", 1, 0, "₹0.00"),
            ),
            onSelectLevel = {},
            onRefresh = {},
            onLoadMore = {},
            onBackClick = {},
        )
    }
}

/**
 * The sample figures agree with each other: 3.75% of 110,000.00 is 4,125.00. They are plain
 * strings, though, and the card computes nothing.
 */
@Preview(name = "Commission history", showBackground = true)
@Composable
private fun CommissionHistoryPreview() {
    Hawk_WalletTheme {
        CommissionHistoryContent(
            uiState = PagedListUiState(
                total = 1,
                items = listOf(
                    CommissionUi(
                        id = 1,
                        amount = "4,125.00 PKR",
                        baseAmount = "110,000.00 PKR",
                        rate = "3.75%",
                        level = 1,
                        sourceName = "Jane Doe",
                        sourceMobileMasked = "0000•••0001",
                        payInId = 27,
                        orderReference = "ORD-PKR-17",
                        createdAt = "28 Jul 2026, 10:15",
                    ),
                ),
                isLoading = false,
                loaded = true,
            ),
            onRefresh = {},
            onLoadMore = {},
            onBackClick = {},
        )
    }
}
