package com.example.hawk_wallet.ui.screens.team

/** Referral card data. */
data class ReferralUi(
    val code: String,
    val link: String?,
    val directTeam: String,
    val totalTeam: String,
    val totalCommission: String,
    val hasNoTeam: Boolean,
)
