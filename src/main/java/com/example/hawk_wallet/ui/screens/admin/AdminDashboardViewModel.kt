/*
 * Fetches operator dashboard counts from the repository and publishes them as a state flow.
 * refresh sets isLoading before launching, so overlapping calls are dropped until the request
 * ends. A missing counter or an API error keeps earlier metrics and sets an error message.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.AdminDashboardRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdminDashboardViewModel(
    private val repository: AdminDashboardRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminDashboardUiState())
    val uiState: StateFlow<AdminDashboardUiState> = _uiState

    fun refresh() {
        // A second call while a request is in flight returns here without starting another fetch.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = repository.getDashboard()) {
                is ApiResult.Success -> {
                    val metrics = result.data.toMetrics()
                    _uiState.update {
                        // toMetrics gives null when any required counter is absent, so the
                        // previous metrics stay on screen beside the error.
                        if (metrics != null) {
                            it.copy(metrics = metrics, isLoading = false, error = null)
                        } else {
                            it.copy(
                                isLoading = false,
                                error = "The dashboard couldn't be loaded. Please try again.",
                            )
                        }
                    }
                }
                is ApiResult.Error ->
                    _uiState.update { it.copy(isLoading = false, error = result.userMessage()) }
            }
        }
    }
}
