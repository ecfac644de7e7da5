/*
 * Pairs a mobile number with a password; both are required, non-null strings.
 */
package com.example.hawk_wallet.data.remote.model

data class LoginRequest(
    val mobile_number: String,
    val password: String
)
