/*
 * Shows the available and pending balance, summary figures and monthly totals from HomeViewModel's
 * state, with pull to refresh calling viewModel.refresh. Once content is present it wins over the
 * loading and error states, so during a refresh the old figures stay on screen while the pull
 * indicator spins. Without content, the screen shows either a centred spinner or a retry message
 * that also calls refresh.
 */
package com.example.hawk_wallet.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding

/** Balance breakdown drawn from the home entry's [HomeViewModel]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BalanceDetailScreen(viewModel: HomeViewModel, onBack: () -> Unit) {
    val uiState by viewModel.uiState.collectAsState()
    val content = uiState.content
    Scaffold(
        topBar = { HawkBackTopBar(title = "Balance", onBackClick = onBack) },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        val screenModifier = Modifier.fillMaxSize().padding(innerPadding)
        // Order matters here. With content present, a reload or a failure never blanks the screen.
        // The spinner shows only before the first content arrives, and the retry message only when
        // loading has stopped without content.
        when {
            content != null -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = viewModel::refresh,
                modifier = screenModifier
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Appears above the old figures when errorMessage is set while content still
                    // exists.
                    uiState.errorMessage?.let { AuthErrorBanner(message = it) }
                    OrderCard(title = "Wallet") {
                        BalanceLine("Available", content.availableBalance, bold = true)
                        BalanceLine("Pending", content.pendingBalance)
                    }
                    OrderCard(title = "Summary") {
                        // A divider goes before every stat except the first, so three stats give
                        // two dividers.
                        content.summaryStats.forEachIndexed { index, stat ->
                            if (index > 0) HorizontalDivider()
                            BalanceLine(stat.title, stat.value)
                        }
                    }
                    OrderCard(title = "This Month") {
                        BalanceLine("Deposit", content.depositThisMonth)
                        BalanceLine("Withdrawal", content.withdrawalThisMonth)
                    }
                }
            }
            // When errorMessage is null, the fallback text below is used instead.
            uiState.isLoading -> CenteredLoading(screenModifier)
            else -> CenteredMessage(
                title = "Couldn't load your balance",
                message = uiState.errorMessage ?: "Unable to load your dashboard.",
                modifier = screenModifier,
                actionLabel = "Retry",
                onAction = viewModel::refresh
            )
        }
    }
}

/**
 * The label takes all spare width through weight(1f), which pushes the value to the right edge.
 * With bold set, the value uses titleLarge and bold weight, as the Available line does.
 */
@Composable
private fun BalanceLine(label: String, value: String, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = value,
            style = if (bold) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyLarge,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Medium
        )
    }
}
