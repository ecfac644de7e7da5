package com.example.hawk_wallet.data.local

/** Credentials offered to, or picked from, the system's saved logins. */
data class SavedLogin(
    val mobileNumber: String,
    val password: String,
)
