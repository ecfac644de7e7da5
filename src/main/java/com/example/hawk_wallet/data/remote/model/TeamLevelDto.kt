/*
 * Holds one team level's member count, commission count and eligibility, a commission total kept
 * as a string, and a nullable rate.
 */
package com.example.hawk_wallet.data.remote.model

data class TeamLevelDto(
    val level: Int, val commission_eligible: Boolean, val rate: String?,
    val member_count: Int, val commission_count: Int, val commission_total: String,
)
