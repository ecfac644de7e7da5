/*
 * Adapts the admin calls of SupportChatRepository to the SupportChatSource interface for one fixed
 * conversation. Each result is turned into UI models through map and toUi. Every call except
 * attachment sends the stored conversationId. start returns NOT_AVAILABLE without calling the
 * repository.
 */
package com.example.hawk_wallet.ui.screens.support

import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.data.repository.SupportUpload

/** Binds a thread to the admin routes. `start()` is unavailable. */
class AdminSupportChatSource(
    private val repository: SupportChatRepository,
    private val conversationId: String,
) : SupportChatSource {

    /**
     * Fixed to false for this source.
     */
    override val pollsConversation: Boolean = false

    override suspend fun conversation(): ApiResult<SupportConversationUi> =
        repository.adminConversation(conversationId).map { it.toUi() }

    override suspend fun start(): ApiResult<SupportConversationUi> = NOT_AVAILABLE

    /**
     * before, after and limit go to the repository unchanged, nulls included. The page's messages
     * are converted one by one and its has_more flag is kept.
     */
    override suspend fun messages(before: String?, after: String?, limit: Int?) =
        repository.adminMessages(conversationId, before, after, limit).map { page ->
            SupportMessagePage(page.messages.map { it.toUi() }, page.has_more)
        }

    override suspend fun sendText(text: String) =
        repository.sendAdminText(conversationId, text).map { it.toUi() }

    override suspend fun sendAttachment(upload: SupportUpload, caption: String) =
        repository.sendAdminAttachment(conversationId, upload, caption).map { it.toUi() }

    /**
     * The empty map drops the response body and keeps only success or failure.
     */
    override suspend fun markRead(upToMessageId: String) =
        repository.markAdminRead(conversationId, upToMessageId).map { }

    /**
     * Looked up by message id alone, and the bytes come back unconverted.
     */
    override suspend fun attachment(messageId: String): ApiResult<ByteArray> =
        repository.adminAttachment(messageId)

    /**
     * Yields the conversation as returned by the repository after closing, in UI form.
     */
    override suspend fun close() =
        repository.closeConversation(conversationId).map { it.toUi() }
}
