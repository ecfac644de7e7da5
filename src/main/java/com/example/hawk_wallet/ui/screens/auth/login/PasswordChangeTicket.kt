package com.example.hawk_wallet.ui.screens.auth.login

/**
 * What the first-login path hands on: the change-password token plus enough identity to
 * address the user.
 */
data class PasswordChangeTicket(
    val token: String,
    /** Seconds until the token expires. */
    val expiresInSeconds: Int?,
    val name: String,
    val mobileNumber: String,
    val role: String,
) {
    // The token is an authorisation credential: keep it out of logs.
    override fun toString(): String = "PasswordChangeTicket(role=$role)"
}
