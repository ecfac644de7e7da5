/*
 * Asks the view model to load older messages each time it is called, whatever the flag holds.
 */
package com.example.hawk_wallet.ui.screens.support

internal suspend fun loadOlderOnSignal(viewModel: SupportChatViewModel, shouldLoadOlder: Boolean) {
    viewModel.loadOlder()
}
