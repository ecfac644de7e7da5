package com.example.hawk_wallet.data.remote.api

import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.HomeData
import com.example.hawk_wallet.data.remote.model.TransactionHistoryData
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** The member's home summary and transaction history. */
interface HomeApi {
    @GET("api/home/")
    suspend fun getHome(): Response<ApiResponse<HomeData>>

    /**
     * Null filters are left out of the query string; page is always sent.
     */
    @GET("api/home/transactions/")
    suspend fun getTransactions(
        @Query("range") range: String?,
        @Query("start_date") startDate: String?,
        @Query("end_date") endDate: String?,
        @Query("type") type: String?,
        @Query("page") page: Int,
    ): Response<ApiResponse<TransactionHistoryData>>
}
