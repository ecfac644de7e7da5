/*
 * Declares the Retrofit endpoints a user calls to browse offers, list and read orders, claim an
 * order and pay in for it. Claiming sends its choice in the request body. Requesting pay-in
 * details and submitting a pay-in both address an existing order by its id in the path. Every call
 * returns a Retrofit Response, so the caller checks isSuccessful before reading the ApiResponse
 * envelope.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.ClaimOrderRequest
import com.example.hawk_wallet.data.remote.model.OfferListData
import com.example.hawk_wallet.data.remote.model.OrderDto
import com.example.hawk_wallet.data.remote.model.OrderListData
import com.example.hawk_wallet.data.remote.model.PayInDto
import com.example.hawk_wallet.data.remote.model.PayInIntentDto
import com.example.hawk_wallet.data.remote.model.SubmitPayInRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** User-owned order and offer endpoints. */
interface OrderApi {
    /**
     * Both amounts are strings, so the caller controls decimal formatting. A null bound is left
     * out of the query string.
     */
    @GET("api/orders/offers/")
    suspend fun offers(
        @Query("min_amount") minAmount: String?,
        @Query("max_amount") maxAmount: String?,
    ): Response<ApiResponse<OfferListData>>

    /**
     * Lists the user's orders without any filter or paging parameters.
     */
    @GET("api/orders/")
    suspend fun orders(): Response<ApiResponse<OrderListData>>

    /**
     * order(7) requests api/orders/7/ and returns a single OrderDto.
     */
    @GET("api/orders/{id}/")
    suspend fun order(@Path("id") id: Long): Response<ApiResponse<OrderDto>>

    /**
     * Claim puts its selection in the ClaimOrderRequest body rather than in the path, and returns
     * the resulting OrderDto.
     */
    @POST("api/orders/claim/")
    suspend fun claim(@Body request: ClaimOrderRequest): Response<ApiResponse<OrderDto>>

    /** Requests pay-in payment details for an order. */
    @POST("api/orders/{id}/pay-in-intent/")
    suspend fun payInIntent(@Path("id") orderId: Long): Response<ApiResponse<PayInIntentDto>>

    /**
     * Posts to the same order id that payInIntent uses and returns the recorded PayInDto.
     */
    @POST("api/orders/{id}/pay-in/")
    suspend fun submitPayIn(
        @Path("id") orderId: Long,
        @Body request: SubmitPayInRequest,
    ): Response<ApiResponse<PayInDto>>
}
