/*
 * Holds one page of team members, with paging counters and a next-page flag.
 */
package com.example.hawk_wallet.data.remote.model

data class TeamMembersPageDto(
    val members: List<TeamMemberDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean
)
