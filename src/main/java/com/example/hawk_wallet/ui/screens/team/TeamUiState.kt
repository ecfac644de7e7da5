package com.example.hawk_wallet.ui.screens.team

import com.example.hawk_wallet.data.remote.model.CommissionDto
import com.example.hawk_wallet.data.remote.model.ReferralInfoDto
import com.example.hawk_wallet.data.remote.model.TeamLevelDto
import com.example.hawk_wallet.data.remote.model.TeamMemberDto
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.format.DisplayFormat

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

// ── Error copy mapping ───────────────────────────────────────────────────────

private const val HTTP_UNAUTHORIZED = 401

/**
 * This fixed text replaces the backend's message for every 401, so callers of userMessage all show
 * the same line.
 */
private const val SESSION_EXPIRED = "Your session has expired. Please log in again."

/**
 * User-facing message for a failed call. A 401 is shown as one line asking the user
 * to log in again; every other error shows the backend's message verbatim.
 */
fun ApiResult.Error.userMessage(): String =
    if (statusCode == HTTP_UNAUTHORIZED) SESSION_EXPIRED else message

// ── Wire -> display mappers ──────────────────────────────────────────────────

fun ReferralInfoDto.toUi() = ReferralUi(
    code = referral_code,
    link = referral_link?.ifBlank { null },
    directTeam = direct_team_count.toString(),
    totalTeam = total_team_count.toString(),
    totalCommission = DisplayFormat.rupees(total_commission),
    hasNoTeam = total_team_count == 0,
)

/**
 * Rate becomes null unless commission_eligible, even when the server sends one, so ineligible
 * levels never show a percent. An eligible level with a null rate is also null. The commission
 * total is always formatted, whatever the eligibility.
 */
fun TeamLevelDto.toUi() = TeamLevelUi(
    level = level,
    commissionEligible = commission_eligible,
    rate = if (commission_eligible) rate?.let { DisplayFormat.percent(it) } else null,
    memberCount = member_count,
    commissionCount = commission_count,
    commissionTotal = DisplayFormat.rupees(commission_total),
)

// ── Team members ─────────────────────────────────────────────────────────────

/** Row identity needs the page offset: paged team rows carry no unique server id. */
fun TeamMemberDto.toUi(index: Int) = TeamMemberUi(
    key = "$index-$level-$mobile_number_masked-$joined_at",
    level = level,
    name = name,
    mobileMasked = mobile_number_masked,
    joined = DisplayFormat.dateTime(joined_at),
)

// ── Commissions ──────────────────────────────────────────────────────────────

fun CommissionDto.toUi() = CommissionUi(
    id = id,
    amount = DisplayFormat.rupees(amount),
    level = level,
    rate = DisplayFormat.percent(rate),
    baseAmount = DisplayFormat.rupees(base_amount),
    sourceName = source_name,
    sourceMobileMasked = source_mobile_number_masked,
    payInId = payin_id,
    orderReference = order_reference,
    createdAt = DisplayFormat.dateTime(created_at),
)
