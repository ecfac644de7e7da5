/*
 * Declares the single Retrofit call that fetches the admin dashboard as an ApiResponse envelope
 * inside a raw Response.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.AdminDashboardDto
import com.example.hawk_wallet.data.remote.model.ApiResponse
import retrofit2.Response
import retrofit2.http.GET

interface AdminDashboardApi {
    @GET("api/admin/dashboard/")
    suspend fun dashboard(): Response<ApiResponse<AdminDashboardDto>>
}
