/*
 * Fetches the admin dashboard from the API, and safeApiCall turns the call into an ApiResult for
 * callers.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.AdminDashboardApi
import com.example.hawk_wallet.data.remote.model.AdminDashboardDto

class AdminDashboardRepository(
    private val api: AdminDashboardApi
) {
    suspend fun getDashboard(): ApiResult<AdminDashboardDto> {
        return safeApiCall {
            api.dashboard()
        }
    }
}
