/*
 * Each method builds the request body from its arguments, makes one ProfileApi call and wraps it
 * in safeApiCall, so callers get an ApiResult instead of the raw response. The repository holds no
 * state of its own.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.ProfileApi
import com.example.hawk_wallet.data.remote.model.ChangePasswordRequest
import com.example.hawk_wallet.data.remote.model.ProfileDto
import com.example.hawk_wallet.data.remote.model.TokenPairDto
import com.example.hawk_wallet.data.remote.model.UpdateProfileRequest

class ProfileRepository(private val api: ProfileApi) {
    suspend fun getProfile(): ApiResult<ProfileDto> =
        safeApiCall { api.getProfile() }

    suspend fun updateName(name: String): ApiResult<ProfileDto> =
        safeApiCall { api.updateProfile(UpdateProfileRequest(name)) }

    /**
     * All three strings are passed through unchanged, and nothing here checks that newPassword
     * matches confirmPassword. On success the result holds a TokenPairDto rather than the updated
     * profile.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String): ApiResult<TokenPairDto> =
        safeApiCall { api.changePassword(ChangePasswordRequest(currentPassword, newPassword, confirmPassword)) }
}
