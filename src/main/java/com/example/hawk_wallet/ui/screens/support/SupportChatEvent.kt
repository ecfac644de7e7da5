package com.example.hawk_wallet.ui.screens.support

import java.io.File

/** One-off effects emitted by the support chat screen. */
sealed interface SupportChatEvent {
    /**
     * A File carries no MIME type, so contentType travels with it.
     */
    data class OpenFile(val file: File, val contentType: String) : SupportChatEvent
}
