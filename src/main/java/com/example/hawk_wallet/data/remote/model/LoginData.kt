/*
 * Carries a login result; every field except user is nullable and defaults to null if not given.
 */
package com.example.hawk_wallet.data.remote.model

data class LoginData(
    val access: String? = null,
    val refresh: String? = null,
    val user: UserDto,
    val password_change_required: Boolean? = null,
    val password_change_token: String? = null,
    val expires_in_seconds: Int? = null
)
