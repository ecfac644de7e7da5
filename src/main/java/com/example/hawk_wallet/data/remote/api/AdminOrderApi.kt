/*
 * Declares the Retrofit endpoints an administrator uses to browse orders, payouts and pay-ins, act
 * on them and create offers. Every call is a suspend function that returns a Retrofit Response, so
 * an HTTP error status comes back as a non-successful Response rather than an exception, and the
 * caller must check it before reading the ApiResponse envelope. The list endpoints take optional
 * filters and paging. Retrofit leaves any null query argument out of the URL, so calling one with
 * no arguments lets the server apply its defaults. Paths have no leading slash, so they resolve
 * under the base URL's own path.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.AdminOfferDto
import com.example.hawk_wallet.data.remote.model.AdminOrderDto
import com.example.hawk_wallet.data.remote.model.AdminOrderListData
import com.example.hawk_wallet.data.remote.model.AdminPayInItemDto
import com.example.hawk_wallet.data.remote.model.AdminPayInListData
import com.example.hawk_wallet.data.remote.model.AdminPayoutItemDto
import com.example.hawk_wallet.data.remote.model.AdminPayoutListData
import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.CancelPayoutRequest
import com.example.hawk_wallet.data.remote.model.ConfirmPayInRequest
import com.example.hawk_wallet.data.remote.model.CreatePayoutRequest
import com.example.hawk_wallet.data.remote.model.MarkPayoutPaidRequest
import com.example.hawk_wallet.data.remote.model.PayoutDto
import com.example.hawk_wallet.data.remote.model.RejectPayInRequest
import com.example.hawk_wallet.data.remote.model.ReviewedPayInDto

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

/** Admin order, payout, offer and pay-in review endpoints. */
interface AdminOrderApi {
    /**
     * status, awaiting_action and search are sent as plain strings, and the server decides which
     * values are valid. For example, orders(status = "x", page = 2) sends ?status=x&page=2 and
     * omits the three null parameters.
     */
    @GET("api/admin/orders/")
    suspend fun orders(
        @Query("status") status: String? = null,
        @Query("awaiting_action") awaitingAction: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<ApiResponse<AdminOrderListData>>

    /**
     * The id fills the {id} placeholder, so order(42) requests api/admin/orders/42/.
     */
    @GET("api/admin/orders/{id}/")
    suspend fun order(@Path("id") id: Long): Response<ApiResponse<AdminOrderDto>>

    /**
     * Takes the same filters as orders except awaiting_action, and null arguments are again
     * omitted.
     */
    @GET("api/admin/payouts/")
    suspend fun payouts(
        @Query("status") status: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<ApiResponse<AdminPayoutListData>>

    @GET("api/admin/payouts/{id}/")
    suspend fun payout(@Path("id") payoutId: Long): Response<ApiResponse<AdminPayoutItemDto>>

    /**
     * Returns the raw body instead of the JSON envelope. The caller reads the bytes and must close
     * the ResponseBody. On a non-successful status, body() is null and the error is in
     * errorBody().
     */
    @GET("api/admin/payouts/{id}/payout-method/qr/")
    suspend fun payoutQr(@Path("id") payoutId: Long): Response<ResponseBody>

    /**
     * A payout is created under an order, so this id is the order id. The paid and cancel actions
     * below take the payout id instead.
     */
    @POST("api/admin/orders/{id}/payouts/")
    suspend fun createPayout(
        @Path("id") orderId: Long,
        @Body request: CreatePayoutRequest,
    ): Response<ApiResponse<PayoutDto>>

    /**
     * Returns the updated PayoutDto, the same model that createPayout and cancelPayout return.
     */
    @POST("api/admin/payouts/{id}/paid/")
    suspend fun markPayoutPaid(
        @Path("id") payoutId: Long,
        @Body request: MarkPayoutPaidRequest,
    ): Response<ApiResponse<PayoutDto>>

    /**
     * The cancel details travel in the CancelPayoutRequest body, and the payout is named only by
     * the path id.
     */
    @POST("api/admin/payouts/{id}/cancel/")
    suspend fun cancelPayout(
        @Path("id") payoutId: Long,
        @Body request: CancelPayoutRequest,
    ): Response<ApiResponse<PayoutDto>>

    /**
     * Pay-in listing uses the same status, search and paging scheme as payouts.
     */
    @GET("api/admin/pay-ins/")
    suspend fun payIns(
        @Query("status") status: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<ApiResponse<AdminPayInListData>>

    /**
     * Fetches a single pay-in as AdminPayInItemDto, the item model rather than the list envelope.
     */
    @GET("api/admin/pay-ins/{id}/")
    suspend fun payIn(@Path("id") payInId: Long): Response<ApiResponse<AdminPayInItemDto>>

    /**
     * Confirm and reject both return ReviewedPayInDto, so either decision can be handled with one
     * model.
     */
    @POST("api/admin/pay-ins/{id}/confirm/")
    suspend fun confirmPayIn(
        @Path("id") payInId: Long,
        @Body request: ConfirmPayInRequest,
    ): Response<ApiResponse<ReviewedPayInDto>>

    /**
     * The reason or details for the rejection travel in the RejectPayInRequest body.
     */
    @POST("api/admin/pay-ins/{id}/reject/")
    suspend fun rejectPayIn(
        @Path("id") payInId: Long,
        @Body request: RejectPayInRequest,
    ): Response<ApiResponse<ReviewedPayInDto>>

    /** Creates an offer with an uploaded pay-in QR. */
    @Multipart
    @POST("api/admin/offers/")
    suspend fun createOffer(
        @Part("order_amount") orderAmount: RequestBody,
        @Part("income_rate") incomeRate: RequestBody,
        @Part("quantity_available") quantityAvailable: RequestBody?,
        @Part("is_active") isActive: RequestBody,
        @Part("idempotency_key") idempotencyKey: RequestBody,
        @Part payInQr: MultipartBody.Part,
    ): Response<ApiResponse<AdminOfferDto>>
}
