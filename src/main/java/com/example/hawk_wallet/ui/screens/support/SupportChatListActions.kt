package com.example.hawk_wallet.ui.screens.support

/**
 * Image callbacks are keyed by message id, while file clicks receive the whole message.
 */
class SupportChatListActions(
    val onImageVisible: (messageId: String) -> Unit,
    val onImageClick: (messageId: String) -> Unit,
    val onFileClick: (SupportMessageUi) -> Unit,
    val onRetryImage: (messageId: String) -> Unit,
)
