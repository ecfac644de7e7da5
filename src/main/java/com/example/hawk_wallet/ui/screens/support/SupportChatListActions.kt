package com.example.hawk_wallet.ui.screens.support

/**
 * Image callbacks are keyed by remote URL, while file clicks receive the whole message.
 */
class SupportChatListActions(
    val onImageVisible: (remoteUrl: String) -> Unit,
    val onImageClick: (remoteUrl: String) -> Unit,
    val onFileClick: (SupportMessageUi) -> Unit,
    val onRetryImage: (remoteUrl: String) -> Unit,
)
