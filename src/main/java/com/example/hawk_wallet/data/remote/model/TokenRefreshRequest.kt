/*
 * Carries a refresh token and an idle time in seconds, which may be null.
 */
package com.example.hawk_wallet.data.remote.model

data class TokenRefreshRequest(
    val refresh: String,
    val idle_seconds: Long?
)
