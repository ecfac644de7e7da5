/*
 * Request body for password recovery, carrying only the account's mobile number.
 */
package com.example.hawk_wallet.data.remote.model

data class PasswordRecoveryRequest(
    val mobile_number: String
)
