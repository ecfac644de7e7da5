/*
 * Loads the profile when the view model is created and exposes it as a state flow for editing the
 * name. Edits clear earlier errors. Saving trims the name, rejects blank input locally, and
 * updates the session's name after success.
 */
package com.example.hawk_wallet.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.ProfileRepository
import com.example.hawk_wallet.ui.screens.orders.userMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Name edit with field and general errors. */
class PersonalInfoViewModel(
    private val repository: ProfileRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PersonalInfoUiState())
    val uiState: StateFlow<PersonalInfoUiState> = _uiState

    init {
        load()
    }

    fun load() {
        // While a load is in flight, another call does nothing, so repeated calls do not start
        // parallel requests.
        if (_uiState.value.isLoading) return
        _uiState.update {
            it.copy(isLoading = true, loadError = null)
        }
        viewModelScope.launch {
            when (val result = repository.getProfile()) {
                is ApiResult.Success -> {
                    val profile = result.data.toUi()
                    // The edit field is reset to the loaded name, replacing anything typed while
                    // loading.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            profile = profile,
                            name = profile.name,
                        )
                    }
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, loadError = result.userMessage())
                }
            }
        }
    }

    fun onNameChange(value: String) {
        _uiState.update {
            it.copy(name = value, nameError = null, saveError = null)
        }
    }

    fun save() {
        // Input such as "   " trims to empty, so it gets the required-name error without any
        // request.
        val name = _uiState.value.name.trim()
        if (name.isEmpty()) {
            _uiState.update { it.copy(nameError = "Name is required.") }
            return
        }
        // canSave is checked only after the blank test, so a blank name always shows its error
        // instead of silently returning.
        if (!_uiState.value.canSave) return

        _uiState.update {
            it.copy(isSaving = true, nameError = null, saveError = null)
        }
        viewModelScope.launch {
            when (val result = repository.updateName(name)) {
                is ApiResult.Success -> {
                    val profile = result.data.toUi()
                    // Keep the session's stored user name in sync
                    sessionManager.updateUserName(profile.name)
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            profile = profile,
                            name = profile.name,
                            savedMessage = "Name updated",
                        )
                    }
                }
                is ApiResult.Error -> {
                    // A server error under the "name" key is shown on the field; otherwise the
                    // general message becomes saveError, so at most one is set.
                    val fieldMsg = result.fieldErrors["name"]?.firstOrNull()
                    _uiState.update {
                        it.copy(
                            isSaving = false,
                            nameError = fieldMsg,
                            saveError = if (fieldMsg == null) result.userMessage() else null,
                        )
                    }
                }
            }
        }
    }

    /**
     * Clearing savedMessage after it is shown keeps "Name updated" from being shown again.
     */
    fun consumeSavedMessage() {
        _uiState.update { it.copy(savedMessage = null) }
    }
}
