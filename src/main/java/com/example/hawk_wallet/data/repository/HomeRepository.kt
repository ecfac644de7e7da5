/*
 * Wraps the two HomeApi endpoints in safeApiCall, so callers receive an ApiResult rather than the
 * raw response. Arguments reach the API unchanged.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.HomeApi
import com.example.hawk_wallet.data.remote.model.HomeData
import com.example.hawk_wallet.data.remote.model.TransactionHistoryData

class HomeRepository(
    private val homeApi: HomeApi
) {
    suspend fun getHome(): ApiResult<HomeData> {
        return safeApiCall { homeApi.getHome() }
    }

    /**
     * The nullable filters and the page number are forwarded by name exactly as given, so how a
     * null filter is read is decided by HomeApi.
     */
    suspend fun getTransactions(
        range: String?,
        startDate: String?,
        endDate: String?,
        type: String?,
        page: Int
    ): ApiResult<TransactionHistoryData> {
        return safeApiCall {
            homeApi.getTransactions(
                range = range,
                startDate = startDate,
                endDate = endDate,
                type = type,
                page = page
            )
        }
    }
}
