/*
 * Sends a text, or a staged attachment with an optional caption, through SupportChatSource and
 * sorts the ApiResult into one of four outcomes the chat screen can act on. Error outcomes keep
 * the original ApiResult.Error and add a message for the user. That message is the first field
 * error other than the "code" entry, and it falls back to userMessage when there is none or when
 * the status is 401.
 */
package com.example.hawk_wallet.ui.screens.support

import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.SupportUpload
import com.example.hawk_wallet.ui.screens.orders.userMessage

/** Outcome of sending a message, with or without an attachment. */
sealed interface SupportSendResult {
    data class Delivered(val message: SupportMessageUi) : SupportSendResult
    /** The staged file is gone; it has to be picked again. */
    data class NeedsUpload(val message: String) : SupportSendResult
    data class SendFailed(val error: ApiResult.Error, val message: String) : SupportSendResult
    /** The server refused the attachment itself. */
    data class UploadFailed(val error: ApiResult.Error, val message: String) : SupportSendResult
}

/**
 * Plain text has no upload step, so any error is reported as SendFailed.
 */
internal suspend fun SupportChatSource.send(text: String): SupportSendResult =
    when (val result = sendText(text)) {
        is ApiResult.Success -> SupportSendResult.Delivered(result.data)
        is ApiResult.Error -> SupportSendResult.SendFailed(result, result.sendMessage())
    }

/** A null caption is sent as an empty one. */
internal suspend fun SupportChatSource.sendWithAttachment(upload: SupportUpload, text: String?): SupportSendResult {
    // A staged file that no longer exists is caught here, before any request is made.
    if (!upload.file.exists()) {
        return SupportSendResult.NeedsUpload("We couldn't read that file. Please choose another one.")
    }
    // The caption goes out as an empty string when none is given.
    return when (val result = sendAttachment(upload, text.orEmpty())) {
        is ApiResult.Success -> SupportSendResult.Delivered(result.data)
        is ApiResult.Error ->
            if ((result.statusCode == 400 || result.statusCode == 413) && result.errorCode !in CONVERSATION_CODES) {
                // Only a 400 or 413 whose error code is not a conversation state is blamed on the
                // file. For example, a 400 with conversation_closed falls through to SendFailed,
                // and so does any 500.
                SupportSendResult.UploadFailed(result, result.sendMessage())
            } else {
                SupportSendResult.SendFailed(result, result.sendMessage())
            }
    }
}

/**
 * Error codes meaning the conversation itself refused the message, whatever the attachment was.
 */
private val CONVERSATION_CODES = setOf("conversation_closed", "conversation_read_only")

/** The server's reason for refusing the text or file, when it names one. */
private fun ApiResult.Error.sendMessage(): String =
    (fieldErrors - "code").values.firstOrNull()?.firstOrNull()?.takeIf { statusCode != 401 } ?: userMessage()
