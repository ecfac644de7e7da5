/*
 * Declares the Retrofit endpoints for reading and editing the user's profile and for changing the
 * password.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.ChangePasswordRequest
import com.example.hawk_wallet.data.remote.model.ProfileDto
import com.example.hawk_wallet.data.remote.model.TokenPairDto
import com.example.hawk_wallet.data.remote.model.UpdateProfileRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST

/** Profile and password endpoints. */
interface ProfileApi {
    /**
     * Reads the profile as a ProfileDto, the same model that updateProfile returns.
     */
    @GET("api/profile/")
    suspend fun getProfile(): Response<ApiResponse<ProfileDto>>

    /**
     * Sends a PATCH to the same path that getProfile reads, and returns the updated ProfileDto.
     */
    @PATCH("api/profile/")
    suspend fun updateProfile(
        @Body request: UpdateProfileRequest,
    ): Response<ApiResponse<ProfileDto>>

    /**
     * Changes the password and returns a replacement token pair.
     */
    @POST("api/profile/change-password/")
    suspend fun changePassword(
        @Body request: ChangePasswordRequest,
    ): Response<ApiResponse<TokenPairDto>>
}
