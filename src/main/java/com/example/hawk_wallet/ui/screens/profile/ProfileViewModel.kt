/*
 * Drives the profile screen through one ProfileUiState flow that refresh and logout both update.
 * refresh loads the profile from ProfileRepository and maps it with toUi. logout revokes the
 * refresh token held by SessionManager through AuthRepository, then clears the session. Each
 * action sets its busy flag before launching, so repeated calls return early.
 */
package com.example.hawk_wallet.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.data.repository.ProfileRepository
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ---------------------------------------------------------------------------
// ViewModel (ProfileRepository.getProfile / AuthRepository.logout).
// ---------------------------------------------------------------------------

class ProfileViewModel(
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    /**
     * Only this class writes the mutable flow, and the screen reads the read-only StateFlow below.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState

    /** Fetches the profile. No-op if a request is already in flight. */
    fun refresh() {
        if (_uiState.value.isLoading) return
        // This is set before the coroutine launches, so a second call made before the request
        // finishes hits the guard above.
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            when (val result = profileRepository.getProfile()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoading = false, profile = result.data.toUi(), errorMessage = null)
                }
                is ApiResult.Error -> _uiState.update {
                    // The profile loaded earlier is kept, so the screen can show the error beside
                    // that older data.
                    it.copy(isLoading = false, errorMessage = result.userMessage())
                }
            }
        }
    }

    /**
     * Revokes the stored refresh token if there is one, then clears the local
     * session regardless of the outcome and marks the state as logged out.
     */
    fun logout() {
        // Nothing resets loggedOut, so logout runs at most once per ViewModel instance.
        if (_uiState.value.isLoggingOut || _uiState.value.loggedOut) return
        _uiState.update { it.copy(isLoggingOut = true) }
        viewModelScope.launch {
            val refresh = sessionManager.getRefreshToken()
            // A null or blank token skips the network call, but the session is still cleared.
            if (!refresh.isNullOrBlank()) {
                authRepository.logout(refresh)
            }
            sessionManager.clearSession()
            _uiState.update { it.copy(isLoggingOut = false, loggedOut = true) }
        }
    }
}
