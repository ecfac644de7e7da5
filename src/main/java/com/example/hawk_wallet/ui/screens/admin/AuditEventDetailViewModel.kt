/*
 * Loads one audit event by its id from the admin repository and publishes the outcome through one
 * state flow for the screen to observe; nothing is fetched until refresh is called.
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

class AuditEventDetailViewModel(
    private val repository: AdminManagementRepository,
    private val eventId: Long,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AuditEventDetailUiState())
    val uiState: StateFlow<AuditEventDetailUiState> = _uiState

    fun refresh() {
        // Ignores calls while a load is running, so repeated taps cannot start parallel requests.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = repository.auditEvent(eventId)) {
                is ApiResult.Success -> _uiState.update {
                    // Setting error to null drops any message left by an earlier failed attempt.
                    it.copy(event = result.data.toUi(), isLoading = false, error = null)
                }
                is ApiResult.Error -> _uiState.update {
                    // The previously loaded event is kept, so a failed retry shows old data beside
                    // the error.
                    it.copy(isLoading = false, error = result.userMessage())
                }
            }
        }
    }
}
