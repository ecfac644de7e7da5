package com.example.hawk_wallet.ui.screens.team

/**
 * Everything the team overview screen paints — the referral metrics, the per-level
 * breakdown and the two recent-activity lists — as a single immutable snapshot.
 * Rupee strings are already formatted with
 * [com.example.hawk_wallet.ui.format.DisplayFormat.rupees].
 */
data class TeamUiState(
    val isLoading: Boolean = false,
    val loaded: Boolean = false,
    val referral: ReferralUi? = null,
    val levels: List<TeamLevelUi> = emptyList(),
    val recentMembers: List<TeamMemberUi> = emptyList(),
    /** Server total of members. */
    val membersTotal: Int = 0,
    val recentCommissions: List<CommissionUi> = emptyList(),
    /** Server total of commissions. */
    val commissionsTotal: Int = 0,
    val errorMessage: String? = null,
)
