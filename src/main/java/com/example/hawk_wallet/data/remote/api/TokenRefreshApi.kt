package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.TokenPairDto
import com.example.hawk_wallet.data.remote.model.TokenRefreshRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Minimal synchronous refresh call used to obtain a new token pair.
 */
interface TokenRefreshApi {

    /**
     * Returns a Call rather than suspending, so it can be run with execute() from blocking code.
     */
    @POST("api/auth/token/refresh/")
    fun refresh(@Body request: TokenRefreshRequest): Call<ApiResponse<TokenPairDto>>
}
