/*
 * Builds the team dashboard state by fetching referral details, the level summary and the first
 * page of members and commissions, then merging them into one TeamUiState exposed as a StateFlow.
 * Callers trigger loading with refresh and observe uiState. A failed section keeps its previous
 * values, so earlier data stays visible while the error message is shown.
 */
package com.example.hawk_wallet.ui.screens.team

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.TeamRepository

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Page size for both preview lists; only page 1 is requested, so at most five members and five
 * commissions appear, while the totals come from the responses.
 */
private const val PREVIEW_SIZE = 5

/**
 * Loads the team dashboard. Four requests are fanned out in parallel via [async].
 * Because [com.example.hawk_wallet.data.repository.TeamRepository] returns [ApiResult] rather
 * than throwing, all four calls still complete before the first error is surfaced as a single
 * [TeamUiState.errorMessage].
 */
class TeamViewModel(
    private val repository: TeamRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(TeamUiState())
    val uiState: StateFlow<TeamUiState> = _uiState

    fun refresh() {
        // Ignores a refresh while one is in flight rather than queuing it; isLoading is cleared
        // only when the launched work finishes.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true) }

        viewModelScope.launch {
            val referralDef = async { repository.referral() }
            val summaryDef = async { repository.summary() }
            val membersDef = async { repository.members(level = null, page = 1, pageSize = PREVIEW_SIZE) }
            val commissionsDef = async { repository.commissions(page = 1, pageSize = PREVIEW_SIZE) }

            val referralResult = referralDef.await()
            val summaryResult = summaryDef.await()
            val membersResult = membersDef.await()
            val commissionsResult = commissionsDef.await()

            // List order sets the error priority: if both summary and commissions fail, the
            // summary's message is shown.
            val firstError = listOf(referralResult, summaryResult, membersResult, commissionsResult)
                .filterIsInstance<ApiResult.Error>()
                .firstOrNull()

            // Sets loaded even when every call fails, and resets errorMessage to null when all
            // four succeed; member indexes count from zero within this page.
            _uiState.update { current ->
                current.copy(
                    isLoading = false,
                    loaded = true,
                    referral = (referralResult as? ApiResult.Success)?.data?.toUi() ?: current.referral,
                    levels = (summaryResult as? ApiResult.Success)?.data?.levels?.map { it.toUi() }
                        ?: current.levels,
                    recentMembers = (membersResult as? ApiResult.Success)?.data?.members
                        ?.mapIndexed { index, member -> member.toUi(index) }
                        ?: current.recentMembers,
                    membersTotal = (membersResult as? ApiResult.Success)?.data?.total
                        ?: current.membersTotal,
                    recentCommissions = (commissionsResult as? ApiResult.Success)?.data?.commissions
                        ?.map { it.toUi() }
                        ?: current.recentCommissions,
                    commissionsTotal = (commissionsResult as? ApiResult.Success)?.data?.total
                        ?: current.commissionsTotal,
                    errorMessage = firstError?.userMessage(),
                )
            }
        }
    }
}
