/*
 * Turns each SupportChatEvent into a platform action and reports a failed file open back to the
 * view model.
 */
package com.example.hawk_wallet.ui.screens.support

import android.content.Context

internal suspend fun handleSupportChatEvent(
    context: Context,
    viewModel: SupportChatViewModel,
    event: SupportChatEvent,
) {
    when (event) {
        is SupportChatEvent.OpenFile -> {
            if (!openFile(context, event.file, event.contentType)) {
                viewModel.onNoViewerApp()
            }
        }
    }
}
