package com.example.hawk_wallet.ui.screens.support

import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.SupportUpload

/**
 * What the support chat screen reads from and writes to.
 *
 * Operations return an [ApiResult] so a failure is handled as a value rather than an exception.
 */
interface SupportChatSource {
    /**
     * Whether the screen should keep polling for new messages while the conversation is open.
     */
    val pollsConversation: Boolean

    suspend fun start(): ApiResult<SupportConversationUi>
    suspend fun conversation(): ApiResult<SupportConversationUi?>

    /**
     * Each paging argument may be null, which leaves out that bound or the page size.
     */
    suspend fun messages(
        before: String? = null,
        after: String? = null,
        limit: Int? = null,
    ): ApiResult<SupportMessagePage>

    suspend fun sendText(text: String): ApiResult<SupportMessageUi>
    /**
     * The caption is passed with the upload and cannot be null.
     */
    suspend fun sendAttachment(
        upload: SupportUpload,
        caption: String,
    ): ApiResult<SupportMessageUi>

    /**
     * Returns the raw bytes of the attachment on the message with this id.
     */
    suspend fun attachment(messageId: String): ApiResult<ByteArray>
    suspend fun markRead(upToMessageId: String): ApiResult<Unit>
    suspend fun close(): ApiResult<SupportConversationUi>
}

internal val NOT_AVAILABLE =
    ApiResult.Error("This action is not available.")

/**
 * An Error has no value to transform, so the same instance is returned unchanged.
 */
internal fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(data), message)
    is ApiResult.Error -> this
}
