/*
 * Loads the admin report for the selected period and exposes it as a StateFlow. Period changes go
 * through select, which stores the new period, clears the old report and calls refresh. refresh
 * cancels any running job, bumps a generation counter and launches the repository call in
 * viewModelScope, so only the newest request writes its result.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdminReportsViewModel(
    private val repository: AdminManagementRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminReportsUiState())
    val uiState: StateFlow<AdminReportsUiState> = _uiState

    private var job: Job? = null
    /**
     * Incremented on each refresh; a result is applied only if its captured value still matches.
     */
    private var generation = 0

    fun refresh() {
        job?.cancel()
        val requestGeneration = ++generation
        // The period is read before launching, so the request uses the selection at call time.
        val period = _uiState.value.selection
        // The previous report stays visible during a plain refresh; only select clears it.
        _uiState.update { it.copy(isLoading = true, error = null) }
        job = viewModelScope.launch {
            val result = repository.report(
                range = period.range.apiValue,
                startDate = period.startDate,
                endDate = period.endDate,
            )
            // A newer request has started; drop this stale result.
            if (requestGeneration != generation) return@launch
            when (result) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoading = false, report = result.data)
                }

                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, error = result.userMessage())
                }
            }
        }
    }

    fun selectPreset(range: ReportRange) {
        // CUSTOM needs dates, so it must come through selectCustom instead.
        if (range == ReportRange.CUSTOM) return
        select(ReportPeriodSelection(range = range))
    }

    fun selectCustom(startDate: String, endDate: String) {
        select(ReportPeriodSelection(range = ReportRange.CUSTOM, startDate = startDate, endDate = endDate))
    }

    private fun select(selection: ReportPeriodSelection) {
        // Re-picking the current period does nothing and triggers no reload.
        if (selection == _uiState.value.selection) return
        _uiState.update { it.copy(selection = selection, report = null) }
        refresh()
    }
}
