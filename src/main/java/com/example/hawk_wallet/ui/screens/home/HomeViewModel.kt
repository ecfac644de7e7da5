package com.example.hawk_wallet.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.remote.model.HomeData
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.HomeRepository
import com.example.hawk_wallet.ui.screens.orders.HTTP_UNAUTHORIZED
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Loads [HomeData] from [HomeRepository] into [HomeUiState]. A 401 response
 * is shown as a session-expired message.
 */
class HomeViewModel(
    private val homeRepository: HomeRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState

    private var loadJob: Job? = null

    init {
        refresh()
    }

    fun refresh() {
        // Ignore repeat refreshes while a load is in flight.
        if (loadJob?.isActive == true) return
        // Content is kept, so earlier data stays visible during a reload. Only the old error is
        // cleared.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        loadJob = viewModelScope.launch {
            when (val result = homeRepository.getHome()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isLoading = false, content = result.data.toContent(), errorMessage = null)
                }
                is ApiResult.Error -> _uiState.update {
                    // Content is left as is, so data from an earlier load stays shown next to the
                    // error.
                    it.copy(isLoading = false, errorMessage = userMessage(result))
                }
            }
        }
    }

    /**
     * Only a 401 gets the fixed text. Any other error shows the repository message unchanged.
     */
    private fun userMessage(error: ApiResult.Error): String =
        if (error.statusCode == HTTP_UNAUTHORIZED) "Your session has expired. Please log in again."
        else error.message
}
