package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.getCode
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Detail screen + activate/deactivate. After a change it re-uses the returned account so
 * the workload numbers stay current. A backend-blocked change is surfaced as a message
 * rather than leaving a stale toggle.
 */
class AdminAccountDetailViewModel(
    private val repository: AdminManagementRepository,
    private val adminId: Long,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminAccountDetailUiState())
    val uiState: StateFlow<AdminAccountDetailUiState> = _uiState

    fun refresh() {
        // Drops the call while a fetch is in flight, so at most one load runs at a time; the extra
        // call is ignored rather than queued.
        if (_uiState.value.isLoading) return
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            when (val result = repository.admin(adminId)) {
                is ApiResult.Success ->
                    _uiState.update { it.copy(isLoading = false, admin = result.data.toUi()) }
                is ApiResult.Error -> _uiState.update { it.copy(isLoading = false, error = result.userMessage()) }
            }
        }
    }

    fun openStatusDialog() {
        val admin = _uiState.value.admin ?: return
        if (admin.canChangeStatus && !_uiState.value.isSubmitting) {
            // The dialog confirms switching to the opposite of the current status.
            _uiState.update { it.copy(confirmActive = !admin.isActive, actionError = null) }
        }
    }

    fun dismissDialog() {
        // While a request is pending the dialog cannot be dismissed; the result decides whether it
        // closes.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(confirmActive = null, actionError = null) }
    }

    fun confirmStatusChange() {
        // confirmActive holds the target status while the dialog is open; null means no dialog, so
        // there is nothing to confirm.
        val target = _uiState.value.confirmActive ?: return
        // Stops a double tap from sending a second request before the first returns.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true, actionError = null) }
        viewModelScope.launch {
            when (val result = repository.setAdminActive(adminId, target)) {
                is ApiResult.Success -> {
                    val updated = result.data.toUi()
                    // Read from the account the server returned, so it reflects any reassignment
                    // the change caused.
                    val stranded = updated.workload.openSupport
                    // After a deactivation the open chats are reassigned; if there was no one
                    // left to hand them to, some remain with the now-inactive admin — tell the
                    // operator instead of a flat "done".
                    val message = when {
                        // A true target means activation; the stranded count only matters after a
                        // deactivation.
                        target -> "Admin activated."
                        stranded > 0 ->
                            "Admin deactivated. $stranded open chat(s) could not be reassigned: no other active admin."
                        else -> "Admin deactivated. Their open chats were reassigned."
                    }
                    _uiState.update {
                        it.copy(isSubmitting = false, admin = updated, confirmActive = null, message = message)
                    }
                }
                is ApiResult.Error -> {
                    val code = result.getCode()
                    if (code in NOT_CHANGEABLE_CODES) {
                        // Blocked by design — show the reason and discard the dead dialog.
                        _uiState.update { it.copy(isSubmitting = false, confirmActive = null, message = result.message) }
                        // The shown status may no longer match the server, so reload it. This is
                        // skipped if a load is already running.
                        refresh()
                    } else {
                        // The dialog stays open with the error so the operator can retry or
                        // dismiss it.
                        _uiState.update { it.copy(isSubmitting = false, actionError = result.userMessage()) }
                    }
                }
            }
        }
    }

    /**
     * Clears the one-shot message once the screen has shown it, so it does not appear again.
     */
    fun messageShown() = _uiState.update { it.copy(message = null) }
}
