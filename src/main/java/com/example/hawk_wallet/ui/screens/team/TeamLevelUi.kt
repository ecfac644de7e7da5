package com.example.hawk_wallet.ui.screens.team

/** One level card with its commission summary folded in. */
data class TeamLevelUi(
    val level: Int,
    val commissionEligible: Boolean,
    val rate: String?,
    val memberCount: Int,
    val commissionCount: Int,
    val commissionTotal: String,
)
