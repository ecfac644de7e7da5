package com.example.hawk_wallet.ui.screens.support

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Content of one lazy-list item in the message list: a message bubble or a day divider. */
internal fun supportMessageRowItem(
    chatRow: ChatRow,
    uiState: SupportChatUiState,
    actions: SupportChatListActions,
): @Composable LazyItemScope.() -> Unit = {
    when (chatRow) {
        is ChatRow.Message -> {
            // Image is looked up by message id and may be null; only the row matching
            // openingFileId is flagged as opening.
            MessageBubble(
                chatRow.message,
                chatRow.showSender,
                uiState.images[chatRow.message.id],
                uiState.openingFileId == chatRow.message.id,
                actions,
            )
        }

        is ChatRow.Day -> {
            DayDivider(chatRow.label)
        }
    }
}
