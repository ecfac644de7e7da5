/*
 * Exposes TeamApi's referral, team summary, member list and commission calls as suspend functions,
 * each wrapped by safeApiCall into an ApiResult. Paging values are forwarded unchanged, so page
 * numbering and size limits are whatever the api expects.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.TeamApi
import com.example.hawk_wallet.data.remote.model.CommissionPageDto
import com.example.hawk_wallet.data.remote.model.ReferralInfoDto
import com.example.hawk_wallet.data.remote.model.TeamMembersPageDto
import com.example.hawk_wallet.data.remote.model.TeamSummaryDto

class TeamRepository(private val api: TeamApi) {

    suspend fun referral(): ApiResult<ReferralInfoDto> = safeApiCall { api.referral() }

    suspend fun summary(): ApiResult<TeamSummaryDto> = safeApiCall { api.summary() }

    /** [level] selects a single team level, or null for all levels. */
    suspend fun members(level: Int?, page: Int, pageSize: Int): ApiResult<TeamMembersPageDto> =
        safeApiCall { api.members(level, page, pageSize) }

    /**
     * Unlike members, this call has no level filter, so pages are chosen only by page and
     * pageSize.
     */
    suspend fun commissions(page: Int, pageSize: Int): ApiResult<CommissionPageDto> =
        safeApiCall { api.commissions(page, pageSize) }
}
