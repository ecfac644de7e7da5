package com.example.hawk_wallet.data.remote.model

// ── Profile ───────────────────────────────────────────────────────────────────

data class ProfileDto(
    val name: String,
    val mobile_number: String,
    val role: String,
    val is_verified: Boolean,
    val date_joined: String,
    val referral_code: String,
)
