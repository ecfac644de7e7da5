/*
 * Declares the Retrofit endpoints an administrator uses to list and inspect users, switch accounts
 * between active and inactive, and approve or reject accounts. Every call returns a Retrofit
 * Response wrapping the ApiResponse envelope, and null query arguments are left out of the URL.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.AdminUserDetailDto
import com.example.hawk_wallet.data.remote.model.AdminUserDto
import com.example.hawk_wallet.data.remote.model.AdminUserListData
import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.ApproveRecoveryRequest
import com.example.hawk_wallet.data.remote.model.RejectRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Administrator user-management endpoints. */
interface AdminUserApi {
    /**
     * is_active and is_verified are strings rather than booleans, so the caller supplies the exact
     * text the server expects. A null value leaves that filter off.
     */
    @GET("api/admin/users/")
    suspend fun users(
        @Query("is_active") isActive: String? = null,
        @Query("is_verified") isVerified: String? = null,
        @Query("search") search: String? = null,
        @Query("page") page: Int? = null,
        @Query("page_size") pageSize: Int? = null,
    ): Response<ApiResponse<AdminUserListData>>

    @GET("api/admin/users/{id}/")
    suspend fun user(@Path("id") userId: Long): Response<ApiResponse<AdminUserDetailDto>>

    /**
     * Activate and deactivate send no body, so the user id in the path is the whole request. Each
     * returns the updated AdminUserDto.
     */
    @POST("api/admin/users/{id}/activate/")
    suspend fun activateUser(
        @Path("id") userId: Long,
    ): Response<ApiResponse<AdminUserDto>>

    @POST("api/admin/users/{id}/deactivate/")
    suspend fun deactivateUser(
        @Path("id") userId: Long,
    ): Response<ApiResponse<AdminUserDto>>

    /**
     * Approval carries an ApproveRecoveryRequest body, while rejection takes a RejectRequest. Both
     * return the same AdminUserDto shape.
     */
    @POST("api/admin/users/{id}/approve-account/")
    suspend fun approveAccount(
        @Path("id") userId: Long,
        @Body request: ApproveRecoveryRequest,
    ): Response<ApiResponse<AdminUserDto>>

    @POST("api/admin/users/{id}/reject-account/")
    suspend fun rejectAccount(
        @Path("id") userId: Long,
        @Body request: RejectRequest,
    ): Response<ApiResponse<AdminUserDto>>

}
