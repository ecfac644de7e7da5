/*
 * Provides the shared frame for admin list screens: a generic state type, a text bundle, a
 * filter-chip row, and a scaffold that draws search, filters and a paged list from that state. The
 * scaffold holds no state of its own. Every change goes out through callbacks, and the caller's
 * view model updates AdminListUiState and passes it back in. The footer turns reaching the end of
 * the list into onLoadMore calls, and the state flags decide whether the user sees a spinner, an
 * empty message, an error or rows.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding

/** State of one admin list: the loaded rows, paging, the active filter and search. */
data class AdminListUiState<T, F>(
    val filter: F,
    val items: List<T> = emptyList(),
    val page: Int = 0,
    val hasNext: Boolean = false,
    val total: Int? = null,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
    val paginationError: String? = null,
    val isInitialLoadDone: Boolean = false,
    val searchInput: String = "",
    val search: String = "",
)

/** The strings one list screen shows in the shared scaffold. */
data class AdminListTexts(
    val title: String,
    val searchHint: String,
    val emptyTitle: String,
    val emptyMessage: String,
    val errorTitle: String,
)

/** Row of filter chips; scrolls sideways when the chips don't fit. */
@Composable
fun <T> AdminFilterChips(
    items: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    /**
     * Padding comes after horizontalScroll, so it insets the chips inside the scrolling content;
     * the first and last chips keep a margin but can still scroll to the screen edge.
     */
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = screenHorizontalPadding),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Selection is decided by ==, so enum values or data-class filters match by value.
        items.forEach { item ->
            FilterChip(
                selected = item == selected,
                onClick = { onSelect(item) },
                label = { Text(label(item), maxLines = 1) },
            )
        }
    }
}

/**
 * Shared admin list screen: top bar, search field, filter chips, a pull-to-refresh list that loads
 * the next page when its end is reached, and the loading, empty and error states from [texts].
 * With a null [onBackClick] the top bar has no back arrow (bottom-navigation tabs).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T, F> AdminListScaffold(
    state: AdminListUiState<T, F>,
    texts: AdminListTexts,
    filters: List<F>,
    filterLabel: (F) -> String,
    onFilterSelect: (F) -> Unit,
    onSearchInputChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearSearch: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    itemKey: (T) -> Any,
    onBackClick: (() -> Unit)? = null,
    headerActions: @Composable RowScope.() -> Unit = {},
    extraFilterContent: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    itemContent: @Composable (T) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(texts.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    if (onBackClick != null) {
                        IconButton(onClick = onBackClick) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    }
                },
                actions = headerActions,
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        bottomBar = bottomBar,
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The field shows searchInput, the text being typed, while search holds the query last
            // applied. Only the keyboard's Search action calls onSearch, so typing alone does not
            // change the list.
            OutlinedTextField(
                value = state.searchInput,
                onValueChange = onSearchInputChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = screenHorizontalPadding, vertical = 4.dp),
                placeholder = { Text(texts.searchHint, maxLines = 1) },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = {
                    if (state.searchInput.isNotEmpty() || state.search.isNotEmpty()) {
                        // The clear icon shows while either the typed text or an applied search is
                        // non-empty. For example, with "abc" applied and the field emptied by
                        // hand, the icon stays so the applied search can still be cleared.
                        IconButton(onClick = onClearSearch) {
                            Icon(Icons.Filled.Close, contentDescription = "Clear search")
                        }
                    }
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            )
            AdminFilterChips(
                items = filters,
                selected = state.filter,
                label = filterLabel,
                onSelect = onFilterSelect,
                modifier = Modifier.padding(vertical = 4.dp),
            )
            extraFilterContent()
            // The pull indicator only shows when rows exist; on a first load with no rows, the
            // centred spinner below is used instead.
            PullToRefreshBox(
                isRefreshing = state.isLoading && state.items.isNotEmpty(),
                onRefresh = onRefresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = screenHorizontalPadding, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // With no rows, one item keyed "state" fills the list's viewport, so the
                    // message is centred while staying inside the LazyColumn.
                    if (state.items.isEmpty()) {
                        item(key = "state") {
                            Box(Modifier.fillParentMaxSize()) {
                                // Order: an error wins, then any loading state, and the empty
                                // message shows only once the initial load is done. For example,
                                // before the first fetch finishes, isInitialLoadDone is false, so
                                // a spinner shows rather than "empty".
                                when {
                                    state.error != null -> CenteredMessage(texts.errorTitle, state.error, actionLabel = "Retry", onAction = onRefresh)
                                    state.isLoading || !state.isInitialLoadDone -> CenteredLoading()
                                    else -> CenteredMessage(texts.emptyTitle, texts.emptyMessage)
                                }
                            }
                        }
                    } else {
                        // An error that arrives while rows exist becomes a banner above them, and
                        // the loaded rows stay.
                        state.error?.let { error -> item(key = "error") { AuthErrorBanner(message = error) } }
                        // itemKey must give each row a unique key that does not clash with "error"
                        // or "footer", since LazyColumn rejects duplicate keys.
                        items(state.items, key = itemKey) { item -> itemContent(item) }
                        // The footer is always the last item, so it composes only when the user
                        // scrolls to the end of the list.
                        item(key = "footer") {
                            ListFooter(state = state, onLoadMore = onLoadMore)
                        }
                    }
                }
            }
        }
    }
}

/** End of the list: a retry row after a failed page, a spinner while paging, or the trigger for the next page. */
@Composable
private fun <T, F> ListFooter(state: AdminListUiState<T, F>, onLoadMore: () -> Unit) {
    // Copied to a local val so the null check smart-casts it for Text.
    val paginationError = state.paginationError
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        // Order: a failed page shows its error and Retry, then a running page shows a spinner, and
        // only otherwise does hasNext trigger loading. A failed page is therefore never retried
        // automatically.
        when {
            paginationError != null -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    paginationError,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
                // Retry calls the same onLoadMore that the automatic trigger uses.
                TextButton(onClick = onLoadMore) { Text("Retry") }
            }
            state.isLoadingMore -> CircularProgressIndicator()
            // Runs once for each list size while the footer is composed. For example, with 20 rows
            // and the footer in view, onLoadMore fires; when 40 rows arrive the key changes, and
            // it fires again only if the footer is still composed and hasNext is still true.
            state.hasNext -> LaunchedEffect(state.items.size) { onLoadMore() }
        }
    }
}
