/*
 * Wraps the authentication calls of AuthApi. Each public method builds a request object from its
 * arguments, runs the call inside safeApiCall and returns an ApiResult. Login and
 * password-recovery completion keep the server payload. Logout and the recovery request pass their
 * result through mapToUnit, so callers only get success or error and the message.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.AuthApi
import com.example.hawk_wallet.data.remote.model.CompletePasswordRecoveryRequest
import com.example.hawk_wallet.data.remote.model.LoginData
import com.example.hawk_wallet.data.remote.model.LoginRequest
import com.example.hawk_wallet.data.remote.model.LogoutRequest
import com.example.hawk_wallet.data.remote.model.PasswordRecoveryRequest
import com.example.hawk_wallet.data.remote.model.TokenPairDto

class AuthRepository(private val authApi: AuthApi) {

    suspend fun login(
        mobileNumber: String,
        password: String
    ): ApiResult<LoginData> {
        return safeApiCall {
            authApi.login(
                LoginRequest(
                    mobile_number = mobileNumber,
                    password = password
                )
            )
        }
    }

    suspend fun logout(refreshToken: String): ApiResult<Unit> {
        // Only the refresh token is sent; any data in the logout response is dropped.
        return safeApiCall {
            authApi.logout(
                LogoutRequest(refresh = refreshToken)
            )
        }.mapToUnit()
    }

    suspend fun requestPasswordRecovery(mobileNumber: String): ApiResult<Unit> {
        return safeApiCall {
            authApi.requestPasswordRecovery(
                PasswordRecoveryRequest(mobile_number = mobileNumber)
            )
        }.mapToUnit()
    }

    suspend fun completePasswordRecovery(
        passwordChangeToken: String,
        newPassword: String,
        confirmPassword: String
    ): ApiResult<TokenPairDto> {
        return safeApiCall {
            // The token is prefixed before sending, e.g. abc becomes "Bearer abc". Both passwords
            // are passed to the server without being compared here.
            authApi.completePasswordRecovery(
                "Bearer $passwordChangeToken",
                CompletePasswordRecoveryRequest(
                    newPassword,
                    confirmPassword
                )
            )
        }
    }

    /**
     * Success keeps its message but replaces its data with Unit; Error passes through unchanged,
     * so callers still see the failure details.
     */
    private fun <T> ApiResult<T>.mapToUnit(): ApiResult<Unit> {
        return when (this) {
            is ApiResult.Success -> ApiResult.Success(Unit, message)
            is ApiResult.Error -> this
        }
    }
}
