package com.example.hawk_wallet.data.local

/** A usable session found at start-up; [accessToken] is null when it no longer decrypts. */
data class StoredSession(
    val accessToken: String?,
    val role: String?,
)
