/*
 * Renders the seller home dashboard from a HomeUiState that HomeScreen collects from HomeViewModel
 * and passes to a stateless layout. HomeScreenContent chooses one of three bodies: the dashboard
 * inside a pull-to-refresh box whenever content exists, a placeholder skeleton while a first load
 * runs, and a full-screen error otherwise. The dashboard is a lazy column of sections that read
 * figures from HomeContent and send every tap through the HomeActions callbacks. Pull-to-refresh
 * and both retry buttons all call the same onRefresh, and the shared gutter and spacing constants
 * keep the skeleton lined up with the real sections.
 */
package com.example.hawk_wallet.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBottomNavigation
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.components.TransactionItem
import com.example.hawk_wallet.ui.model.QuickAction
import com.example.hawk_wallet.ui.model.TransactionUi
import com.example.hawk_wallet.ui.theme.HawkIndigo
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/** Horizontal gutter shared by the dashboard header and sections. */
private val ScreenHorizontalPadding = 20.dp

/** Vertical gap between dashboard sections. */
private val SectionSpacing = 16.dp

/**
 * Seller home dashboard backed by [HomeViewModel]. Loading without data shows a
 * placeholder skeleton, a failure without data shows a full-screen retry state, and
 * pull-to-refresh triggers [HomeViewModel.refresh].
 *
 * Data wiring lives here; the layout lives in [HomeScreenContent].
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    modifier: Modifier = Modifier,
    actions: HomeActions = HomeActions(),
    supportUnreadCount: Int = 0
) {
    // Delegated through collectAsState, so each new state emitted by the view model recomposes
    // this screen and passes the latest snapshot down.
    val uiState by viewModel.uiState.collectAsState()
    // Refresh callback kept stable across recompositions.
    val onRefresh = remember(viewModel) { viewModel::refresh }

    // All state and callbacks are resolved above, so the layout below never touches the view
    // model; this split lets the previews render it without one.
    HomeScreenContent(
        uiState = uiState,
        onRefresh = onRefresh,
        actions = actions,
        supportUnreadCount = supportUnreadCount,
        modifier = modifier
    )
}

/**
 * Dashboard layout driven entirely by [uiState]/[onRefresh]/[actions], so it can be
 * rendered with sample data (see `HomeScreenPreview`).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HomeScreenContent(
    uiState: HomeUiState,
    onRefresh: () -> Unit,
    actions: HomeActions,
    supportUnreadCount: Int = 0,
    modifier: Modifier = Modifier
) {
    // The floating support button and the bottom bar sit in scaffold slots, so they stay on screen
    // in all three bodies, including the skeleton and the error state.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        bottomBar = {
            HawkBottomNavigation(
                selected = HawkNavDestination.HOME,
                onSelect = actions.onBottomNavSelect
            )
        },
        floatingActionButton = { SupportButton(onClick = actions.onSupportClick) },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        val content = uiState.content
        // Built once and given to whichever branch wins, so each body fills the area and clears
        // the bottom bar through innerPadding.
        val screenModifier = Modifier.fillMaxSize().padding(innerPadding)
        // Branch order matters: content is checked before isLoading, so a refresh over cached data
        // keeps the dashboard and only shows the pull indicator. With content null and isLoading
        // true the skeleton appears; with content null and not loading, the error screen appears.
        when {
            // isLoading drives the pull indicator, so a refresh started elsewhere in the view
            // model also shows the spinner over the cached dashboard.
            content != null -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = screenModifier
            ) {
                // The banner's retry reuses onRefresh, so a retry from the banner and a pull
                // gesture start the same reload.
                HomeDashboard(
                    content = content,
                    errorMessage = uiState.errorMessage,
                    onRetry = onRefresh,
                    actions = actions,
                    supportUnreadCount = supportUnreadCount
                )
            }

            // Reached only when there is no content at all; if loading has ended and nothing was
            // loaded, the else branch shows the error with a fallback message when errorMessage is
            // null.
            uiState.isLoading -> HomeSkeleton(screenModifier)
            else -> HomeError(
                message = uiState.errorMessage ?: "Unable to load your dashboard.",
                onRetry = onRefresh,
                modifier = screenModifier
            )
        }
    }
}

/** The loaded dashboard: header, optional error banner, then every section in a lazy column. */
@Composable
private fun HomeDashboard(
    content: HomeContent,
    errorMessage: String?,
    onRetry: () -> Unit,
    actions: HomeActions,
    supportUnreadCount: Int = 0
) {
    // Built once and passed to each section except the header, which sets its own asymmetric
    // padding.
    val horizontal = Modifier.padding(horizontal = ScreenHorizontalPadding)

    // The 96dp bottom padding lets the footer scroll up past the floating support button, which
    // the scaffold draws on top of this content.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 96.dp),
        verticalArrangement = Arrangement.spacedBy(SectionSpacing)
    ) {
        // Receives no gutter modifier because it pads itself, with a smaller end inset so the
        // notification icon button sits nearer the edge.
        item { DashboardHeader(content, actions, supportUnreadCount) }

        // A transient refresh failure surfaces above the (still-shown) cached data.
        if (errorMessage != null) {
            // Placed right under the header, so the failure notice shows before the balance while
            // the older figures stay visible below it.
            item { ErrorBanner(message = errorMessage, onRetry = onRetry, modifier = horizontal) }
        }

        // Section order here is the on-screen order, and the skeleton's stacked blocks follow the
        // same sequence.
        item { DashboardBalance(content, actions, horizontal) }
        item { DashboardSummary(content, horizontal) }
        item { DashboardQuickActions(actions, horizontal) }
        item { DashboardPromo(content, horizontal) }
        item { DashboardOrders(content, actions, horizontal) }
        item { DashboardFooter(actions, horizontal) }
    }
}

/** Avatar initial and greeting, then the support entry carrying the unread badge. */
@Composable
private fun DashboardHeader(content: HomeContent, actions: HomeActions, supportUnreadCount: Int) {
    // The end inset is only 8dp because the IconButton at the end already carries its own touch
    // padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = ScreenHorizontalPadding, end = 8.dp, top = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 44dp circle tinted with translucent indigo holds the initial; the skeleton reuses the
        // same size for its avatar placeholder.
        Box(
            modifier = Modifier.size(44.dp).background(HawkIndigo.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // take(1) takes the first character without failing on an empty name; an empty
            // userName gives an empty circle. For example, "ravi" becomes "R".
            Text(content.userName.take(1).uppercase(), color = HawkIndigo, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the greeting all the width the avatar and icon leave, and maxLines = 1
        // below stops a long name from pushing the icon off the row.
        Column(Modifier.weight(1f)) {
            Text(
                text = "Hello",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = content.userName,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
        // The icon button calls onNotificationClick, while the badge on it reflects
        // supportUnreadCount.
        IconButton(onClick = actions.onNotificationClick) {
            // The badge is drawn only for counts above zero; zero or a negative count leaves the
            // bell without a badge. A count of 7 shows "7".
            BadgedBox(
                badge = {
                    if (supportUnreadCount > 0) Badge { Text(supportUnreadCount.toString()) }
                }
            ) {
                Icon(Icons.Outlined.Notifications, contentDescription = "Notifications")
            }
        }
    }
}

/** Refresh failure shown above cached data, with its own retry. */
@Composable
private fun ErrorBanner(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The banner takes weight 1 so the Retry button keeps its natural width and a long message
    // wraps instead of squeezing it out.
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        AuthErrorBanner(message = message, modifier = Modifier.weight(1f))
        TextButton(onClick = onRetry) { Text("Retry") }
    }
}

/** The balance hero card; tapping it opens the balance detail. */
@Composable
private fun DashboardBalance(content: HomeContent, actions: HomeActions, modifier: Modifier = Modifier) {
    // clip comes before background and clickable so both the fill and the press ripple follow the
    // 28dp corners. padding comes last, so the whole card, padding included, is the tap target.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(28.dp))
            .background(HawkIndigo)
            .clickable(onClick = actions.onBalanceDetailClick)
            .padding(20.dp)
    ) {
        // The balance strings are shown as given, so any currency and number formatting comes from
        // HomeContent.
        Text("Available Balance", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
        Text(
            text = content.availableBalance,
            color = Color.White,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Pending: ${content.pendingBalance}",
            color = Color.White.copy(alpha = 0.8f),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/** The summary figures side by side. */
@Composable
private fun DashboardSummary(content: HomeContent, modifier: Modifier = Modifier) {
    // Each stat gets weight 1, so the tiles split the row evenly. On a 360dp screen the row is
    // 320dp after the 20dp gutters, and three stats get (320 - 2 × 10) / 3 = 100dp each. An empty
    // list renders an empty row.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        content.summaryStats.forEach { stat -> SummaryTile(stat.value, stat.title, Modifier.weight(1f)) }
    }
}

/**
 * Bold value over a muted caption on a rounded surface card. It sizes to its content unless the
 * caller passes a weighted modifier, as both the summary row and the monthly row do.
 */
@Composable
private fun SummaryTile(value: String, title: String, modifier: Modifier = Modifier) {
    // The background comes before padding so the 12dp inset falls inside the rounded surface, not
    // around it.
    Column(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp))
            .padding(12.dp)
    ) {
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 1)
        Text(title, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** One round button per [QuickAction]. */
@Composable
private fun DashboardQuickActions(actions: HomeActions, modifier: Modifier = Modifier) {
    // SpaceBetween puts the first and last actions against the gutters and spreads the rest
    // evenly, so adding a QuickAction entry tightens the gaps instead of wrapping.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // Buttons follow the declaration order of QuickAction.entries, and each click passes its
        // own entry to the single onQuickActionClick callback.
        QuickAction.entries.forEach { action ->
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .clickable { actions.onQuickActionClick(action) }
                    .padding(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The icon carries no content description because the label text below names the
                // action.
                Box(
                    modifier = Modifier.size(52.dp).background(HawkIndigo.copy(alpha = 0.08f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(action.icon, contentDescription = null, tint = HawkIndigo)
                }
                Spacer(Modifier.height(6.dp))
                Text(action.label, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/** This month's deposit and withdrawal. */
@Composable
private fun DashboardPromo(content: HomeContent, modifier: Modifier = Modifier) {
    // The two monthly tiles reuse SummaryTile with fixed captions, each weighted to half the row
    // minus the 10dp gap.
    Column(modifier.fillMaxWidth()) {
        Text(
            text = "This Month",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SummaryTile(content.depositThisMonth, "Deposit", Modifier.weight(1f))
            SummaryTile(content.withdrawalThisMonth, "Withdrawal", Modifier.weight(1f))
        }
    }
}

/**
 * Passes the recent transactions and the see-all callback into TransactionsSection, so the card
 * itself never reads HomeContent or HomeActions.
 */
@Composable
private fun DashboardOrders(content: HomeContent, actions: HomeActions, modifier: Modifier = Modifier) {
    // The gutter modifier passes straight through, so the heading and the card share one
    // horizontal inset.
    TransactionsSection(content.recentTransactions, actions.onSeeAllTransactionsClick, modifier)
}

/** Invitation to grow the team. */
@Composable
private fun DashboardFooter(actions: HomeActions, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(HawkIndigo.copy(alpha = 0.08f), RoundedCornerShape(20.dp))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text("Grow your team", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            Text(
                text = "Invite friends with your referral code.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Button(onClick = actions.onInviteClick) { Text("Invite") }
    }
}

/** The transactions card: a heading, the recent transactions, and a "See all" affordance. */
@Composable
private fun TransactionsSection(
    transactions: List<TransactionUi>,
    onSeeAllClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier) {
        // The heading takes weight 1, pushing "See all" to the end of the row.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Transactions",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            TextButton(onClick = onSeeAllClick) { Text("See all") }
        }
        // Both the empty state and the list render inside this one card, so the heading and "See
        // all" still show for an account with no transactions.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // An empty list switches to the illustrated placeholder instead of an empty card.
            if (transactions.isEmpty()) {
                EmptyTransactions()
            } else {
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                    // A divider is drawn only before items after the first, so n transactions get
                    // n - 1 dividers and none above the first or below the last.
                    transactions.forEachIndexed { index, tx ->
                        if (index > 0) {
                            HorizontalDivider(
                                color = MaterialTheme.colorScheme.outline.copy(alpha = 0.6f)
                            )
                        }
                        // Each row's own layout and formatting come from TransactionItem.
                        TransactionItem(tx)
                    }
                }
            }
        }
    }
}

/** Shown inside the transactions card when the wallet has no transactions yet. */
@Composable
private fun EmptyTransactions() {
    // Horizontal centring plus TextAlign.Center on the last text keep the wrapped two-line hint
    // centred under the icon.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The same 52dp tinted circle as the quick actions, so the empty state matches the rest of
        // the dashboard.
        Box(
            modifier = Modifier
                .size(52.dp)
                .background(HawkIndigo.copy(alpha = 0.08f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Outlined.ReceiptLong,
                contentDescription = null,
                tint = HawkIndigo
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = "No transactions yet",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Your order payments and payouts will appear here.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}

/** Always-available support entry point, shown as the scaffold's floating action button. */
@Composable
private fun SupportButton(onClick: () -> Unit) {
    // The surface container with indigo content sets it apart from the indigo balance card that it
    // can scroll over.
    FloatingActionButton(
        onClick = onClick,
        shape = CircleShape,
        containerColor = MaterialTheme.colorScheme.surface,
        contentColor = HawkIndigo,
        elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 4.dp)
    ) {
        Icon(imageVector = Icons.Outlined.SupportAgent, contentDescription = "Support")
    }
}

/** Static placeholder mirroring the dashboard's stacked sections. */
@Composable
private fun HomeSkeleton(modifier: Modifier = Modifier) {
    // The same translucent outline colour as SkeletonBlock, so the avatar circle matches the bars.
    val block = MaterialTheme.colorScheme.outline.copy(alpha = 0.7f)
    // The skeleton is a plain Column, not a lazy list, so it cannot scroll and is not wrapped in
    // pull-to-refresh.
    Column(
        modifier = modifier
            .padding(horizontal = ScreenHorizontalPadding, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(SectionSpacing)
    ) {
        // Header: avatar + two text lines.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The 44dp circle matches the real avatar size, so the layout does not jump when
            // content arrives.
            Box(modifier = Modifier.size(44.dp).background(block, CircleShape))
            Spacer(Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Short and longer bars stand in for the greeting line and the user name.
                SkeletonBlock(height = 12.dp, width = 60.dp)
                SkeletonBlock(height = 18.dp, width = 120.dp)
            }
        }
        // Hero card followed by full-width section blocks.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .background(HawkIndigo.copy(alpha = 0.12f), RoundedCornerShape(28.dp))
        )
        // These four full-width blocks stand in, in order, for the summary row, quick actions,
        // monthly figures and transactions card.
        SkeletonBlock(height = 70.dp)
        SkeletonBlock(height = 92.dp)
        SkeletonBlock(height = 64.dp)
        SkeletonBlock(height = 180.dp)
    }
}

/** A single rounded skeleton bar. Full width when [width] is null. */
@Composable
private fun SkeletonBlock(height: Dp, width: Dp? = null) {
    // A null width fills the parent; a given width fixes the bar, as the two header lines do with
    // 60dp and 120dp.
    val base = if (width != null) Modifier.width(width) else Modifier.fillMaxWidth()
    Box(
        modifier = base
            .height(height)
            .background(
                MaterialTheme.colorScheme.outline.copy(alpha = 0.7f),
                RoundedCornerShape(16.dp)
            )
    )
}

/** Full-screen error shown when there's no cached data to display either. */
@Composable
private fun HomeError(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The incoming modifier already fills the screen, so Arrangement.Center centres this group
    // vertically as well as horizontally.
    Column(
        modifier = modifier.padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Couldn't load your dashboard",
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(8.dp))
        // Shows either the view model's message or the fallback chosen in HomeScreenContent,
        // centred so multi-line text stays balanced.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(16.dp))
        // Calls onRefresh, the same reload as pull-to-refresh, which is unavailable here because
        // no PullToRefreshBox wraps this state.
        Button(onClick = onRetry) { Text("Retry") }
    }
}

// region Previews
// Every state renders [HomeScreenContent] directly with sample data.

private val livePreviewContent = previewHomeContent()

/**
 * copy overrides only the balances and the transaction list, so the header, summary and monthly
 * figures still come from the sample data.
 */
private val emptyPreviewContent = previewHomeContent().copy(
    availableBalance = "₹0.00",
    pendingBalance = "₹0.00",
    recentTransactions = emptyList()
)

/** The populated dashboard. */
@Preview(name = "Home — live", showBackground = true, showSystemUi = true)
@Composable
private fun HomeScreenPreview() {
    // Each preview wraps the content in the app theme so the MaterialTheme colours and type match
    // the running app.
    Hawk_WalletTheme {
        // A non-null content takes the first branch, so this preview shows the full dashboard
        // without a pull indicator.
        HomeScreenContent(
            uiState = HomeUiState(isLoading = false, content = livePreviewContent),
            onRefresh = {},
            actions = HomeActions()
        )
    }
}

/** Brand-new account: zeroed balance and the "no transactions" empty state. */
@Preview(name = "Home — empty account", showBackground = true, showSystemUi = true)
@Composable
private fun HomeScreenEmptyPreview() {
    // The emptied transaction list takes the EmptyTransactions branch inside the card.
    Hawk_WalletTheme {
        HomeScreenContent(
            uiState = HomeUiState(isLoading = false, content = emptyPreviewContent),
            onRefresh = {},
            actions = HomeActions()
        )
    }
}

/** First load with no cached data — the placeholder skeleton. */
@Preview(name = "Home — loading skeleton", showBackground = true, showSystemUi = true)
@Composable
private fun HomeScreenLoadingPreview() {
    // content null with isLoading true takes the skeleton branch.
    Hawk_WalletTheme {
        HomeScreenContent(
            uiState = HomeUiState(isLoading = true, content = null),
            onRefresh = {},
            actions = HomeActions()
        )
    }
}

/** Error with nothing cached — full-screen retry state. */
@Preview(name = "Home — error", showBackground = true, showSystemUi = true)
@Composable
private fun HomeScreenErrorPreview() {
    // content null with loading off takes the error branch and shows "offline" as the message, so
    // the fallback text is not used here.
    Hawk_WalletTheme {
        HomeScreenContent(
            uiState = HomeUiState(
                isLoading = false,
                content = null,
                errorMessage = "offline"
            ),
            onRefresh = {},
            actions = HomeActions()
        )
    }
}
// endregion
