/*
 * Wraps the support chat API for a member side and an admin side, returning each call as an
 * ApiResult through safeApiCall, or safeBytesCall for attachment downloads, while local file work
 * goes to SupportAttachmentFiles. Member conversation calls unwrap the nested conversation from
 * the reply, keep its success message and pass errors through unchanged. For an attachment,
 * readAttachment stages the picked file as a SupportUpload, a send method turns it into multipart
 * parts through parts, and discardAttachment can then release it.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.SupportChatApi
import com.example.hawk_wallet.data.remote.model.AdminMessageDto
import com.example.hawk_wallet.data.remote.model.MarkSupportReadRequest
import com.example.hawk_wallet.data.remote.model.MemberConversationDto
import com.example.hawk_wallet.data.remote.model.MemberMessageDto
import com.example.hawk_wallet.data.remote.model.MemberMessagePageData
import com.example.hawk_wallet.data.remote.model.SendSupportTextRequest

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Media type of the plain text multipart fields, the attachment type and the caption, built in
 * parts.
 */
internal val TEXT: MediaType = "text/plain".toMediaType()

/**
 * Keeps no mutable state of its own, so its calls can run in any order. The one tie between calls
 * is that an upload must be staged before it is sent or discarded.
 */
class SupportChatRepository(
    private val api: SupportChatApi,
    private val files: SupportAttachmentFiles,
) {
    // ---------- Member ----------

    suspend fun memberConversation(): ApiResult<MemberConversationDto?> =
        when (val r = safeApiCall { api.memberConversation() }) {
            is ApiResult.Success -> ApiResult.Success(r.data.conversation, r.message)
            is ApiResult.Error -> r
        }

    /** A missing conversation in the response is reported as an error. */
    suspend fun startConversation(): ApiResult<MemberConversationDto> =
        when (val r = safeApiCall { api.startConversation() }) {
            is ApiResult.Success ->
                r.data.conversation?.let { ApiResult.Success(it, r.message) }
                    ?: ApiResult.Error("Something went wrong. Please try again.")
            is ApiResult.Error -> r
        }

    // The before and after cursors and the limit go to the api exactly as given, including nulls,
    // so the api alone decides the page window.
    suspend fun memberMessages(
        before: String? = null,
        after: String? = null,
        limit: Int? = null,
    ): ApiResult<MemberMessagePageData> = safeApiCall {
        api.memberMessages(before, after, limit)
    }

    suspend fun sendMemberText(text: String): ApiResult<MemberMessageDto> =
        safeApiCall { api.sendMemberText(SendSupportTextRequest(text)) }

    // The parts are built before safeApiCall runs, so anything thrown while building them, such as
    // by toMediaType on the upload's mimeType, reaches the caller instead of arriving as an error
    // result. The staged upload is left in place here, so the caller still owns it.
    suspend fun sendMemberAttachment(upload: SupportUpload, caption: String): ApiResult<MemberMessageDto> {
        val (type, cap, part) = parts(upload, caption)
        return safeApiCall { api.sendMemberAttachment(type, cap, part) }
    }

    // As in memberConversation, the conversation in the reply may be null and is passed on as
    // null.
    suspend fun markMemberRead(upToMessageId: String): ApiResult<MemberConversationDto?> =
        when (val r = safeApiCall { api.markMemberRead(MarkSupportReadRequest(upToMessageId)) }) {
            is ApiResult.Success -> ApiResult.Success(r.data.conversation, r.message)
            is ApiResult.Error -> r
        }

    // Gives the raw attachment bytes, which can then be passed to saveForViewing to open them.
    suspend fun memberAttachment(messageId: String): ApiResult<ByteArray> =
        safeBytesCall { api.memberAttachment(messageId) }

    // ---------- Admin ----------

    suspend fun adminConversations(status: String?, page: Int) =
        safeApiCall { api.adminConversations(status, page) }

    // The admin methods without a declared type take their result type from the matching api call
    // wrapped in ApiResult.
    suspend fun adminConversation(conversationId: String) =
        safeApiCall { api.adminConversation(conversationId) }

    suspend fun adminMessages(
        conversationId: String,
        before: String? = null,
        after: String? = null,
        limit: Int? = null,
    ) = safeApiCall { api.adminMessages(conversationId, before, after, limit) }

    suspend fun sendAdminText(conversationId: String, text: String) =
        safeApiCall { api.sendAdminText(conversationId, SendSupportTextRequest(text)) }

    // Same multipart flow as sendMemberAttachment, sent to the given conversationId.
    suspend fun sendAdminAttachment(conversationId: String, upload: SupportUpload, caption: String): ApiResult<AdminMessageDto> {
        val (type, cap, part) = parts(upload, caption)
        return safeApiCall { api.sendAdminAttachment(conversationId, type, cap, part) }
    }

    suspend fun markAdminRead(conversationId: String, upToMessageId: String) =
        safeApiCall { api.markAdminRead(conversationId, MarkSupportReadRequest(upToMessageId)) }

    suspend fun closeConversation(conversationId: String) =
        safeApiCall { api.closeConversation(conversationId) }

    suspend fun adminAttachment(messageId: String): ApiResult<ByteArray> =
        safeBytesCall { api.adminAttachment(messageId) }

    // ---------- Files ----------

    /** Reads the picked file; a [SupportAttachmentException] becomes an error result. */
    suspend fun readAttachment(uri: String, kind: SupportAttachmentKind): ApiResult<SupportUpload> = try {
        // A successful read carries an empty message. Only SupportAttachmentException is caught,
        // so any other exception from files.read propagates.
        ApiResult.Success(files.read(uri, kind), "")
    } catch (failure: SupportAttachmentException) {
        // Falls back to a general message when the exception has none.
        ApiResult.Error(failure.message ?: "We couldn't read that file.")
    }

    // Not wrapped in an ApiResult, so whatever files returns or throws reaches the caller
    // directly.
    suspend fun saveForViewing(bytes: ByteArray, fileName: String) =
        files.saveForViewing(bytes, fileName)

    // Also passed straight to files, with no ApiResult wrapping.
    suspend fun discardAttachment(upload: SupportUpload) = files.discard(upload)

    /** Builds the multipart pieces: attachment type, caption and the file itself. */
    private fun parts(upload: SupportUpload, caption: String): Triple<RequestBody, RequestBody, MultipartBody.Part> = Triple(
        upload.kind.apiType.toRequestBody(TEXT),
        caption.toRequestBody(TEXT),
        MultipartBody.Part.createFormData(
            "file",
            upload.fileName,
            upload.file.asRequestBody(upload.mimeType.toMediaType()),
        ),
    )
}
