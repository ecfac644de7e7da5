/*
 * Exposes admin user actions as suspend methods that wrap each AdminUserApi call in safeApiCall,
 * so failures come back as ApiResult.Error rather than exceptions, with inputs normalized first.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.AdminUserApi
import com.example.hawk_wallet.data.remote.model.AdminUserDetailDto
import com.example.hawk_wallet.data.remote.model.AdminUserDto
import com.example.hawk_wallet.data.remote.model.AdminUserListData
import com.example.hawk_wallet.data.remote.model.ApproveRecoveryRequest
import com.example.hawk_wallet.data.remote.model.RejectRequest

class AdminUserRepository(private val api: AdminUserApi) {

    suspend fun users(
        isActive: Boolean?,
        isVerified: Boolean?,
        search: String?,
        page: Int
    ): ApiResult<AdminUserListData> = safeApiCall {
        // Null filters pass through as null and true becomes "true"; a blank search such as "  "
        // is also sent as null.
        api.users(
            isActive = isActive?.toString(),
            isVerified = isVerified?.toString(),
            search = search?.takeIf { it.isNotBlank() },
            page = page
        )
    }

    suspend fun user(id: Long): ApiResult<AdminUserDetailDto> =
        safeApiCall { api.user(id) }

    /**
     * The flag picks the endpoint: true calls activateUser, false calls deactivateUser.
     */
    suspend fun setUserActive(id: Long, active: Boolean): ApiResult<AdminUserDto> =
        safeApiCall { if (active) api.activateUser(id) else api.deactivateUser(id) }

    suspend fun approveLegacyAccount(
        id: Long,
        method: String,
        note: String
    ): ApiResult<AdminUserDto> = safeApiCall {
        // Only the note is trimmed; method is sent unchanged and the third argument is always
        // true.
        api.approveAccount(id, ApproveRecoveryRequest(method, note.trim(), true))
    }

    suspend fun rejectLegacyAccount(
        id: Long,
        reason: String
    ): ApiResult<AdminUserDto> = safeApiCall {
        api.rejectAccount(id, RejectRequest(reason.trim()))
    }
}
