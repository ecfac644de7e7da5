/*
 * Declares the Retrofit endpoints for a user's buying methods: listing, adding, choosing a default
 * and deactivating. Each action returns the affected BuyMethodDto inside the ApiResponse envelope.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.AddBuyMethodRequest
import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.BuyMethodDto
import com.example.hawk_wallet.data.remote.model.BuyMethodListData

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** User-owned buying-method endpoints. */
interface BuyMethodApi {
    /**
     * The list call takes no filter or paging parameters.
     */
    @GET("api/buy-methods/")
    suspend fun list(): Response<ApiResponse<BuyMethodListData>>

    @POST("api/buy-methods/")
    suspend fun add(@Body request: AddBuyMethodRequest): Response<ApiResponse<BuyMethodDto>>

    /**
     * setDefault and deactivate are POSTs that carry only the method id in the path and send no
     * body.
     */
    @POST("api/buy-methods/{id}/default/")
    suspend fun setDefault(@Path("id") id: Long): Response<ApiResponse<BuyMethodDto>>

    @POST("api/buy-methods/{id}/deactivate/")
    suspend fun deactivate(@Path("id") id: Long): Response<ApiResponse<BuyMethodDto>>
}
