/*
 * Loads the system report on demand and exposes it through one state flow. Each refresh runs a
 * single repository call and folds its success or error into the state; because the state is
 * copied, a report loaded earlier stays visible when a later load fails.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Backs the system-wide reporting dashboard. */
class SystemReportViewModel(private val repository: AdminManagementRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(SystemReportUiState())
    val uiState: StateFlow<SystemReportUiState> = _uiState

    fun refresh() {
        // Ignores a refresh while one is already in flight, so only one request runs at a time.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, error = null) }

        viewModelScope.launch {
            when (val result = repository.systemReport()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoading = false, report = result.data)
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, error = result.userMessage())
                }
            }
        }
    }
}
