/*
 * Shows the button that starts a new support conversation through the view model.
 */
package com.example.hawk_wallet.ui.screens.support

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.hawk_wallet.ui.screens.orders.PrimaryActionButton

@Composable
private fun StartConversationButton(viewModel: SupportChatViewModel, uiState: State<SupportChatUiState>) {
    // Keying remember on the view model keeps one click reference across recompositions, and the
    // spinner follows isStarting.
    PrimaryActionButton("Start New Conversation", onClick = remember(viewModel) { viewModel::startConversation }, isLoading = uiState.value.isStarting)
}
