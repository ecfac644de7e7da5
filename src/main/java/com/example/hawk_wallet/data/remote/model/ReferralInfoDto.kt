/*
 * Carries a referral code, an optional link, direct and total team counts, and the commission
 * total as text.
 */
package com.example.hawk_wallet.data.remote.model

data class ReferralInfoDto(
    val referral_code: String,
    val referral_link: String?,
    val direct_team_count: Int,
    val total_team_count: Int,
    val total_commission: String
)
