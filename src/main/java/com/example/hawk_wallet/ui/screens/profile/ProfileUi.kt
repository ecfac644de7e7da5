package com.example.hawk_wallet.ui.screens.profile

// ---------------------------------------------------------------------------
// Screen-facing profile data.
// ---------------------------------------------------------------------------

data class ProfileUi(
    val name: String,
    val mobileNumber: String,
    val role: String,
    val isVerified: Boolean,
    val status: String,
    val referralCode: String
)
