/*
 * Holds one user's id, name, role, join date and separate verified and active flags.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminUserDto(
    val id: Long,
    val name: String,
    val mobile_number_masked: String,
    val role: String,
    val is_verified: Boolean,
    val is_active: Boolean,
    val date_joined: String
)
