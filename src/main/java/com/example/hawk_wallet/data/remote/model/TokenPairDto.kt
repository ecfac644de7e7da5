/*
 * Pairs an access token with a refresh token, both as plain strings.
 */
package com.example.hawk_wallet.data.remote.model

data class TokenPairDto(
    val access: String,
    val refresh: String
)
