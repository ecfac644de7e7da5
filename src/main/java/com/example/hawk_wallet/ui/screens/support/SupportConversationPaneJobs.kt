/*
 * Runs two child jobs for the conversation pane: one polls through the view model, and the other
 * reports the lowest-index visible message as seen. coroutineScope suspends until both jobs
 * finish, so cancelling the caller stops both.
 */
package com.example.hawk_wallet.ui.screens.support

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

internal suspend fun supportConversationPaneJobs(
    viewModel: SupportChatViewModel,
    listState: LazyListState,
) = coroutineScope {
    launch { viewModel.pollWhileVisible() }
    launch {
        // Id of the visible message with the lowest list index, reported once scrolling settles
        snapshotFlow {
            // Rows whose key gives no message id are skipped; with none left, the result is null
            // and is dropped before the debounce.
            listState.layoutInfo.visibleItemsInfo
                .filter { messageIdFromKey(it.key) != null }
                .minByOrNull { it.index }
                ?.let { messageIdFromKey(it.key) }
        }
            .filterNotNull()
            .distinctUntilChanged()
            .debounce(700)
            .collectLatest { viewModel.onMessagesSeen(it) }
    }
}
