/*
 * Adapts member-side repository calls to the chat screen's source interface, turning each
 * successful payload into UI models with map and toUi. The class keeps no state of its own, so
 * calls can run in any order.
 */
package com.example.hawk_wallet.ui.screens.support

import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.data.repository.SupportUpload

/**
 * Source backed by the member-side repository calls. Members cannot close a
 * conversation, so [close] always reports it as not available.
 */
class MemberSupportChatSource(private val repository: SupportChatRepository) : SupportChatSource {
    override val pollsConversation: Boolean = true

    override suspend fun conversation(): ApiResult<SupportConversationUi?> =
        repository.memberConversation().map { it?.toUi() }

    override suspend fun start(): ApiResult<SupportConversationUi> =
        repository.startConversation().map { it.toUi() }

    /**
     * The cursors and limit go to the repository unchanged, and the page is rebuilt from converted
     * messages plus the has_more flag.
     */
    override suspend fun messages(before: String?, after: String?, limit: Int?): ApiResult<SupportMessagePage> =
        repository.memberMessages(before, after, limit).map { page ->
            SupportMessagePage(page.messages.map { it.toUi() }, page.has_more)
        }

    override suspend fun sendText(text: String): ApiResult<SupportMessageUi> =
        repository.sendMemberText(text).map { it.toUi() }

    override suspend fun sendAttachment(upload: SupportUpload, caption: String): ApiResult<SupportMessageUi> =
        repository.sendMemberAttachment(upload, caption).map { it.toUi() }

    /**
     * The empty map block drops whatever the repository returns, so callers only see success or
     * failure.
     */
    override suspend fun markRead(upToMessageId: String): ApiResult<Unit> =
        repository.markMemberRead(upToMessageId).map { }

    override suspend fun close(): ApiResult<SupportConversationUi> = NOT_AVAILABLE

    /**
     * The raw bytes are passed through with no conversion.
     */
    override suspend fun attachment(messageId: String): ApiResult<ByteArray> =
        repository.memberAttachment(messageId)
}
