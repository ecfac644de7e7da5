package com.example.hawk_wallet.ui.screens.team

/** One downline member row. */
data class TeamMemberUi(
    /** Stable key for the row. */
    val key: String,
    val level: Int,
    val name: String,
    /** Masked mobile number. */
    val mobileMasked: String,
    val joined: String,
)
