/*
 * Renders the admin dashboard from AdminDashboardViewModel's uiState and asks for a refresh when
 * the screen enters composition. Until metrics arrive it shows either a full-screen error with
 * Retry or a spinner. Once metrics exist they stay on screen: later errors appear as a banner
 * above them, and pull-to-refresh reloads. Tiles, the profile icon and the bottom bar only forward
 * to callbacks in AdminDashboardActions or the nav callback, so navigation stays with the caller.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AdminBottomNavText
import com.example.hawk_wallet.ui.components.AdminNavDestination
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.screens.profile.roleLabel

/** Operator overview: the queues that need an admin, the totals, and the admin bottom navigation. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminDashboardScreen(
    viewModel: AdminDashboardViewModel,
    userName: String,
    role: String,
    actions: AdminDashboardActions,
) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so the refresh runs each time the screen enters composition, such as on
    // returning to the dashboard, but not on recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Dashboard", fontWeight = FontWeight.SemiBold) },
                actions = {
                    IconButton(onClick = actions.onProfileClick) {
                        Icon(Icons.Outlined.AccountCircle, contentDescription = "Profile")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        bottomBar = { AdminBottomNavText(selected = AdminNavDestination.DASHBOARD, onSelect = actions.onBottomNavSelect) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val metrics = uiState.metrics
        val modifier = Modifier.padding(innerPadding)
        // Branch order matters. With no metrics, an error beats the spinner; once metrics exist,
        // an error no longer replaces the content. For example, if metrics loaded and a later
        // refresh fails, the old numbers stay and the banner shows the error.
        when {
            metrics == null && uiState.error != null ->
                CenteredMessage("Couldn't load the dashboard", uiState.error, modifier, "Retry", viewModel::refresh)
            metrics == null -> CenteredLoading(modifier)
            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = viewModel::refresh,
                modifier = modifier.fillMaxSize(),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Column {
                        // A blank name, including one of only spaces, falls back to the plain
                        // greeting.
                        Text(
                            if (userName.isBlank()) "Welcome" else "Hello, $userName",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // The role line is left out when role is blank; otherwise it is shown
                        // through roleLabel.
                        if (role.isNotBlank()) {
                            Text(
                                roleLabel(role),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    uiState.error?.let { AuthErrorBanner(message = it) }
                    DashboardTile("Pay-ins to review", metrics.pendingPayIns.toString(), actions.onPayInReviewsClick)
                    DashboardTile("Pending payouts", metrics.pendingPayouts.toString(), actions.onPayoutsPendingClick)
                    // ordersAwaitingAction is nullable, and null shows an en dash rather than 0,
                    // so an unknown count does not read as none.
                    DashboardTile(
                        "Orders awaiting action",
                        metrics.ordersAwaitingAction?.toString() ?: "–",
                        actions.onOrdersAwaitingClick,
                    )
                    DashboardTile("Open support chats", metrics.openSupport.toString(), actions.onSupportClick)
                    // Totals that have no queue to open are plain rows rather than clickable
                    // tiles.
                    OrderCard(title = "OVERVIEW") {
                        DetailRow("Members", metrics.totalUsers.toString())
                        DetailRow("Active orders", metrics.activeOrders.toString())
                    }
                }
            }
        }
    }
}

/** One shortcut tile: a queue's name and its count; the whole card opens the queue. */
@Composable
private fun DashboardTile(label: String, value: String, onClick: () -> Unit) {
    // The clickable modifier is on the card, so the whole card is the touch target; the weighted
    // label takes the free width and pushes the count to the right edge.
    OrderCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
    }
}
