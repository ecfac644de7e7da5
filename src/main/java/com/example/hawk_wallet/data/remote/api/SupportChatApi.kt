/*
 * Declares the Retrofit endpoints for support chat from both the member side and the admin side.
 * Member routes carry no conversation id, while admin routes name a conversation by a string id in
 * the path. Messages are paged with before and after cursors plus a limit. Text is sent as a JSON
 * body, and attachments as multipart with type and caption parts. Attachment content comes back as
 * a raw ResponseBody rather than the JSON envelope. Marking as read and closing both return the
 * updated conversation.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.AdminConversationDto
import com.example.hawk_wallet.data.remote.model.AdminConversationListData
import com.example.hawk_wallet.data.remote.model.AdminMessageDto
import com.example.hawk_wallet.data.remote.model.AdminMessagePageData
import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.MarkSupportReadRequest
import com.example.hawk_wallet.data.remote.model.MemberConversationData
import com.example.hawk_wallet.data.remote.model.MemberMessageDto
import com.example.hawk_wallet.data.remote.model.MemberMessagePageData
import com.example.hawk_wallet.data.remote.model.SendSupportTextRequest

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** Member and admin support-chat endpoints. */
interface SupportChatApi {
    /**
     * POST and GET share this path: POST starts the member's conversation and GET reads it.
     */
    @POST("api/support/conversation/")
    suspend fun startConversation(): Response<ApiResponse<MemberConversationData>>

    @GET("api/support/conversation/")
    suspend fun memberConversation(): Response<ApiResponse<MemberConversationData>>

    /**
     * before and after are string cursors, and null ones are left out. memberMessages() with no
     * arguments therefore lets the server choose the page, and limit is sent only when given.
     */
    @GET("api/support/conversation/messages/")
    suspend fun memberMessages(
        @Query("before") before: String? = null,
        @Query("after") after: String? = null,
        @Query("limit") limit: Int? = null,
    ): Response<ApiResponse<MemberMessagePageData>>

    /**
     * Text goes as a JSON SendSupportTextRequest, and the created MemberMessageDto is returned.
     */
    @POST("api/support/conversation/messages/")
    suspend fun sendMemberText(
        @Body request: SendSupportTextRequest,
    ): Response<ApiResponse<MemberMessageDto>>

    /**
     * type and caption are both required text parts. The caller builds the file part, including
     * its file name and content type.
     */
    @Multipart
    @POST("api/support/conversation/attachments/")
    suspend fun sendMemberAttachment(
        @Part("type") type: RequestBody,
        @Part("caption") caption: RequestBody,
        @Part file: MultipartBody.Part,
    ): Response<ApiResponse<MemberMessageDto>>

    /**
     * The attachment is fetched by a message id string and returned as raw bytes. The caller must
     * close the ResponseBody and read errorBody() on a non-successful status.
     */
    @GET("api/support/attachments/{id}/")
    suspend fun memberAttachment(
        @Path("id") messageId: String,
    ): Response<ResponseBody>

    /**
     * Returns the member conversation data after the read marker in the body has been applied.
     */
    @POST("api/support/conversation/read/")
    suspend fun markMemberRead(
        @Body request: MarkSupportReadRequest,
    ): Response<ApiResponse<MemberConversationData>>

    /**
     * Lists conversations with an optional status filter and paging, and null arguments are
     * omitted.
     */
    @GET("api/admin/support/conversations/")
    suspend fun adminConversations(
        @Query("status") status: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<ApiResponse<AdminConversationListData>>

    /**
     * Reads one conversation by its string id, which is also the id the other admin calls take.
     */
    @GET("api/admin/support/conversations/{id}/")
    suspend fun adminConversation(
        @Path("id") conversationId: String,
    ): Response<ApiResponse<AdminConversationDto>>

    /**
     * Uses the same before, after and limit cursor scheme as memberMessages, limited to one
     * conversation.
     */
    @GET("api/admin/support/conversations/{id}/messages/")
    suspend fun adminMessages(
        @Path("id") conversationId: String,
        @Query("before") before: String? = null,
        @Query("after") after: String? = null,
        @Query("limit") limit: Int? = null,
    ): Response<ApiResponse<AdminMessagePageData>>

    /**
     * Same body as the member text call, but the reply is an AdminMessageDto.
     */
    @POST("api/admin/support/conversations/{id}/messages/")
    suspend fun sendAdminText(
        @Path("id") conversationId: String,
        @Body request: SendSupportTextRequest,
    ): Response<ApiResponse<AdminMessageDto>>

    /**
     * Takes the same type, caption and file parts as the member upload, plus the conversation id
     * in the path.
     */
    @Multipart
    @POST("api/admin/support/conversations/{id}/attachments/")
    suspend fun sendAdminAttachment(
        @Path("id") conversationId: String,
        @Part("type") type: RequestBody,
        @Part("caption") caption: RequestBody,
        @Part file: MultipartBody.Part,
    ): Response<ApiResponse<AdminMessageDto>>

    /**
     * Returns raw attachment bytes for a message id, and the caller must close the ResponseBody.
     */
    @GET("api/admin/support/attachments/{id}/")
    suspend fun adminAttachment(
        @Path("id") messageId: String,
    ): Response<ResponseBody>

    /**
     * Uses the same MarkSupportReadRequest body as the member side and returns the updated
     * AdminConversationDto.
     */
    @POST("api/admin/support/conversations/{id}/read/")
    suspend fun markAdminRead(
        @Path("id") conversationId: String,
        @Body request: MarkSupportReadRequest,
    ): Response<ApiResponse<AdminConversationDto>>

    /**
     * Closing sends no body and returns the conversation after the change.
     */
    @POST("api/admin/support/conversations/{id}/close/")
    suspend fun closeConversation(
        @Path("id") conversationId: String,
    ): Response<ApiResponse<AdminConversationDto>>
}
