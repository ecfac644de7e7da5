/*
 * Holds everything the support chat screen renders, and derives the flags that allow composing,
 * sending and closing from the phase, the conversation and the draft.
 */
package com.example.hawk_wallet.ui.screens.support

/**
 * Immutable UI state for the support chat screen.
 */
data class SupportChatUiState(
    val phase: SupportChatPhase = SupportChatPhase.LOADING,
    val conversation: SupportConversationUi? = null,
    val loadError: String? = null,
    val isStarting: Boolean = false,
    val startError: String? = null,

    val messages: List<SupportMessageUi> = emptyList(),
    val isLoadingMessages: Boolean = false,
    val messagesError: String? = null,
    val hasOlder: Boolean = false,
    val isLoadingOlder: Boolean = false,

    val draft: String = "",
    val pendingAttachment: PendingAttachmentUi? = null,
    val isProcessingAttachment: Boolean = false,
    val isSending: Boolean = false,
    val attachmentError: String? = null,

    val notice: String? = null,
    val openingFileId: String? = null,
    val images: Map<String, SupportImageState> = emptyMap(),
    val readOnly: Boolean = false,

    val isClosing: Boolean = false,
    val sessionExpired: Boolean = false,
) {
    /**
     * This is true only when a conversation is loaded and not open, so a null conversation does
     * not count as closed.
     */
    val isClosed: Boolean get() = conversation?.isOpen == false
    val canCompose: Boolean
        get() = phase == SupportChatPhase.READY && !isClosed && !readOnly && !sessionExpired
    /**
     * For example, a blank draft with no pending attachment cannot be sent, even when composing is
     * allowed.
     */
    val canSend: Boolean
        get() = canCompose && !isSending && !isProcessingAttachment &&
                (draft.isNotBlank() || pendingAttachment != null)
    /**
     * The isOpen check is true only when a conversation is present, which lets the member check
     * read conversation without a null check.
     */
    val canClose: Boolean
        get() = conversation?.isOpen == true && !readOnly && conversation.member != null &&
                !sessionExpired
}
