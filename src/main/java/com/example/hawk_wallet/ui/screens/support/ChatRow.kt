package com.example.hawk_wallet.ui.screens.support

/** One list row: a day separator or a message. */
internal sealed interface ChatRow {
    val key: String

    data class Day(val label: String, val anchorId: String) : ChatRow {
        /**
         * Keyed by its anchor, e.g. anchor "42" gives "d:42".
         */
        override val key = "d:$anchorId"
    }

    data class Message(val message: SupportMessageUi, val showSender: Boolean) : ChatRow {
        /**
         * Keyed by message id, so the key stays stable.
         */
        override val key = messageKey(message.id)
    }
}

internal fun messageKey(id: String): String = "m:$id"

/** The message id behind a list key; null for a day row. */
internal fun messageIdFromKey(key: Any): String? = (key as? String)?.takeIf { it.startsWith("m:") }?.removePrefix("m:")
