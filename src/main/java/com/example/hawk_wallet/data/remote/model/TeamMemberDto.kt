/*
 * Holds one team member's level, name, masked mobile number and join time.
 */
package com.example.hawk_wallet.data.remote.model

data class TeamMemberDto(
    val level: Int,
    val name: String,
    val mobile_number_masked: String,
    val joined_at: String
)
