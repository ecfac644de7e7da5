/*
 * Holds team head counts and commission figures, plus a list of per-level entries.
 */
package com.example.hawk_wallet.data.remote.model

data class TeamSummaryDto(
    val direct_team_count: Int,
    val total_team_count: Int,
    val commission_level_team_count: Int,
    val total_commission: String,
    val commission_count: Int,
    val levels: List<TeamLevelDto>
)
