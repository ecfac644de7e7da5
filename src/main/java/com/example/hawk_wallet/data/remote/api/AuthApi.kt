/*
 * Declares the Retrofit authentication endpoints for login, logout and two-step password recovery.
 * Recovery is first requested and then completed, and completion yields a TokenPairDto.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.CompletePasswordRecoveryRequest
import com.example.hawk_wallet.data.remote.model.LoginData
import com.example.hawk_wallet.data.remote.model.LoginRequest
import com.example.hawk_wallet.data.remote.model.LogoutRequest
import com.example.hawk_wallet.data.remote.model.PasswordRecoveryRequest
import com.example.hawk_wallet.data.remote.model.TokenPairDto

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** Authentication endpoints. */
interface AuthApi {
    /**
     * Returns LoginData inside the ApiResponse envelope. Rejected credentials show up as a
     * non-successful Response rather than a thrown exception.
     */
    @POST("api/auth/login/")
    suspend fun login(@Body request: LoginRequest): Response<ApiResponse<LoginData>>

    /**
     * Both logout and the recovery request read their payload as an untyped map, so no model is
     * bound to those replies.
     */
    @POST("api/auth/logout/")
    suspend fun logout(@Body request: LogoutRequest): Response<ApiResponse<Map<String, Any>>>

    @POST("api/auth/password-recovery/")
    suspend fun requestPasswordRecovery(
        @Body request: PasswordRecoveryRequest,
    ): Response<ApiResponse<Map<String, Any>>>

    /**
     * The caller supplies the full Authorization header value for this call. The call returns a
     * fresh token pair.
     */
    @POST("api/auth/password-recovery/complete/")
    suspend fun completePasswordRecovery(
        @Header("Authorization") authorization: String,
        @Body request: CompletePasswordRecoveryRequest,
    ): Response<ApiResponse<TokenPairDto>>
}
