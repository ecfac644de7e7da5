/*
 * Declares the Retrofit endpoints for a user's payout QR methods. Adding is a multipart upload:
 * the provider code, UPI ID and label travel as text parts next to one image part. The caller
 * builds every RequestBody and the image MultipartBody.Part, including the part's name, file name
 * and content type. Setting a default and deactivating need only the method id.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.PayoutMethodDto
import com.example.hawk_wallet.data.remote.model.PayoutMethodListData

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/** User-owned payout-QR endpoints. */
interface PayoutMethodApi {
    /**
     * Lists payout methods with no filters or paging.
     */
    @GET("api/payout-methods/")
    suspend fun list(): Response<ApiResponse<PayoutMethodListData>>

    /**
     * Uploads a payout QR together with its provider, UPI ID and label.
     */
    @Multipart
    @POST("api/payout-methods/")
    suspend fun add(
        @Part("provider_code") providerCode: RequestBody,
        @Part("upi_id") upiId: RequestBody,
        @Part("label") label: RequestBody,
        @Part qrImage: MultipartBody.Part,
    ): Response<ApiResponse<PayoutMethodDto>>

    /**
     * setDefault and deactivate send no body and return the updated PayoutMethodDto.
     */
    @POST("api/payout-methods/{id}/default/")
    suspend fun setDefault(@Path("id") id: Long): Response<ApiResponse<PayoutMethodDto>>

    @POST("api/payout-methods/{id}/deactivate/")
    suspend fun deactivate(@Path("id") id: Long): Response<ApiResponse<PayoutMethodDto>>
}
