/*
 * Carries one user's id, name, mobile number and role in the remote data model.
 */
package com.example.hawk_wallet.data.remote.model

data class UserDto(
    val id: Long,
    val name: String,
    val mobile_number: String,
    val role: String
)
