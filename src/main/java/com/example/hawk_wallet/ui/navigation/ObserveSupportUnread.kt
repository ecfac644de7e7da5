/*
 * Polls SupportUnreadViewModel on a fixed 2_500 ms interval inside the caller's coroutine; the
 * loop has no exit of its own.
 */
package com.example.hawk_wallet.ui.navigation

import com.example.hawk_wallet.ui.screens.support.SupportUnreadViewModel
import kotlinx.coroutines.delay

/** Refreshes the unread badge now and then every 2.5 s, until the caller's scope is cancelled. */
internal suspend fun observeSupportUnread(viewModel: SupportUnreadViewModel) {
    while (true) {
        viewModel.refresh()
        delay(2_500)
    }
}
