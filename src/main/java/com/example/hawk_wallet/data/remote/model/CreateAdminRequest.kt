/*
 * Bundles name, mobile number, password and confirmation password as plain strings.
 */
package com.example.hawk_wallet.data.remote.model

data class CreateAdminRequest(
    val name: String,
    val mobile_number: String,
    val password: String,
    val confirm_password: String
)
