/*
 * Lists the user's transactions with chips for period and type, pull to refresh and a Load more
 * footer, all driven by TransactionHistoryViewModel's state. The public screen bundles the view
 * model's methods into one TransactionHistoryActions and passes it, with the state, to private
 * stateless content that only reads state and calls actions. Picking CUSTOM opens a date-range
 * dialog held in local saveable state, and the chosen dates reach the view model only on confirm.
 * Once rows exist they stay on screen through reloads and errors, with problems shown as banners
 * above or below them.
 */
package com.example.hawk_wallet.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.TransactionItem
import com.example.hawk_wallet.ui.screens.admin.AdminDateRangeDialog
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding

@Composable
fun TransactionHistoryScreen(viewModel: TransactionHistoryViewModel, onBack: () -> Unit) {
    val uiState by viewModel.uiState.collectAsState()
    // Remembered per view model and onBack, so the method references are not rebuilt into a fresh
    // actions object on every recomposition.
    val actions = remember(viewModel, onBack) {
        TransactionHistoryActions(
            onBackClick = onBack,
            onTypeSelect = viewModel::selectType,
            onPresetSelect = viewModel::selectPreset,
            onCustomSelect = viewModel::selectCustom,
            onRefresh = viewModel::refresh,
            onLoadMore = viewModel::loadMore,
        )
    }
    TransactionHistoryContent(uiState, actions)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TransactionHistoryContent(uiState: TransactionHistoryUiState, actions: TransactionHistoryActions) {
    // rememberSaveable keeps the dialog open across configuration changes such as rotation.
    var showRangePicker by rememberSaveable { mutableStateOf(false) }
    if (showRangePicker) {
        // Dismiss and confirm both close the dialog; only confirm passes start and end on to
        // onCustomSelect.
        AdminDateRangeDialog(
            onDismiss = { showRangePicker = false },
            onConfirm = { start, end ->
                showRangePicker = false
                actions.onCustomSelect(start, end)
            },
        )
    }
    Scaffold(
        topBar = { HawkBackTopBar(title = "Transaction History", onBackClick = actions.onBackClick) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            // CUSTOM opens the date-range dialog; the view model only learns of it once dates are picked.
            FilterRow(HistoryRange.entries, uiState.period.range, { it.label }) { range ->
                if (range == HistoryRange.CUSTOM) showRangePicker = true else actions.onPresetSelect(range)
            }
            FilterRow(HistoryType.entries, uiState.type, { it.label }, actions.onTypeSelect)
            // The pull indicator spins only when rows already exist. A load with no rows shows the
            // centred spinner instead, so two spinners never appear together.
            PullToRefreshBox(
                isRefreshing = uiState.isLoading && uiState.items.isNotEmpty(),
                onRefresh = actions.onRefresh,
                modifier = Modifier.weight(1f),
            ) {
                val fill = Modifier.fillMaxSize()
                // Rows win over every other state. With no rows, a spinner covers both an active
                // load and the time before the first result (loaded false), so the empty message
                // never shows before data arrives. After that come the error with Retry, and last
                // the empty message.
                when {
                    uiState.items.isNotEmpty() -> HistoryList(uiState, actions)
                    uiState.isLoading || !uiState.loaded -> CenteredLoading(fill)
                    uiState.error != null -> CenteredMessage(
                        title = "Couldn't load your transactions",
                        message = uiState.error,
                        modifier = fill,
                        actionLabel = "Retry",
                        onAction = actions.onRefresh,
                    )
                    else -> CenteredMessage(
                        title = "No transactions found",
                        message = "No transactions match this period and type.",
                        modifier = fill,
                    )
                }
            }
        }
    }
}

/**
 * Draws one chip per entry, selected when it equals the selected value. Tapping any chip, even the
 * selected one, calls onSelect with that entry.
 */
@Composable
private fun <T> FilterRow(entries: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = screenHorizontalPadding, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(entries) { entry ->
            FilterChip(selected = entry == selected, onClick = { onSelect(entry) }, label = { Text(label(entry)) })
        }
    }
}

@Composable
private fun HistoryList(uiState: TransactionHistoryUiState, actions: TransactionHistoryActions) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = screenHorizontalPadding, vertical = 8.dp),
    ) {
        item {
            // Joins whichever dates exist with an en dash; when both are null, the empty result
            // becomes null below and is dropped. For example, start 1 Sep, end 30 Sep and total 12
            // give "1 Sep – 30 Sep · 12 transactions". A total of 1 gives "1 transaction", and a
            // null total drops the count.
            val range = listOfNotNull(uiState.resolvedStartDate, uiState.resolvedEndDate).joinToString(" – ")
            val count = uiState.total?.let { if (it == 1) "1 transaction" else "$it transactions" }
            Text(
                text = listOfNotNull(range.ifEmpty { null }, count).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(vertical = 4.dp),
            )
        }
        // A failed reload keeps the earlier rows and shows its message above them.
        uiState.error?.let { error -> item { AuthErrorBanner(message = error) } }
        // Keyed by id, so Compose keeps each row's identity as pages are appended. Ids must be
        // unique within the list, because LazyColumn rejects duplicate keys.
        items(uiState.items, key = { it.id }) { tx -> TransactionItem(tx) }
        // A load-more error shows its banner with a Retry that calls onLoadMore again. Load more
        // is hidden while that error stands, so only one retry control shows. Nothing is drawn
        // once hasNext is false and no load is running.
        item {
            Column(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                uiState.loadMoreError?.let { error ->
                    AuthErrorBanner(message = error)
                    TextButton(onClick = actions.onLoadMore) { Text("Retry") }
                }
                when {
                    uiState.isLoadingMore -> CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(28.dp))
                    uiState.hasNext && uiState.loadMoreError == null ->
                        OutlinedButton(onClick = actions.onLoadMore) { Text("Load more") }
                }
            }
        }
    }
}
