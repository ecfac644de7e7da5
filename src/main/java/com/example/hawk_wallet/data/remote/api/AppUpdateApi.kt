/*
 * Declares the Retrofit endpoint that asks the server whether the given app version string needs
 * an update. version is non-null, so the query is always sent.
 */
package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.UpdateCheckDto

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** Application update-check endpoint. */
interface AppUpdateApi {
    @GET("api/app/update-check/")
    suspend fun checkForUpdate(
        @Query("version") version: String,
    ): Response<ApiResponse<UpdateCheckDto>>
}
