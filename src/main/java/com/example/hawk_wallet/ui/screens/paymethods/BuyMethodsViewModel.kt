/*
 * Holds one BuyMethodsUiState flow for listing, adding, defaulting and deactivating UPI buy
 * methods through BuyMethodRepository. Each action updates state at once, then launches a
 * coroutine and writes the result back. A successful save, and every default or deactivate call,
 * ends with refresh() so the list reloads. Field edits clear their errors, and save() checks the
 * form locally before mapping server errors onto fields. The saved flag and message stay set until
 * the screen calls saveHandled() or messageShown().
 */
package com.example.hawk_wallet.ui.screens.paymethods

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.remote.model.BuyMethodListItemDto
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.BuyMethodRepository
import com.example.hawk_wallet.ui.model.PaymentMethodUiModel
import com.example.hawk_wallet.ui.model.PaymentProviderOption
import com.example.hawk_wallet.ui.model.ProviderSide
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A 401 from any call shows SESSION_EXPIRED instead of the server text, both in loadError or
 * message and in the form's generalError.
 */
private const val HTTP_UNAUTHORIZED = 401
private const val SESSION_EXPIRED = "Your session has expired. Please log in again."

class BuyMethodsViewModel(private val repository: BuyMethodRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(BuyMethodsUiState())
    val uiState: StateFlow<BuyMethodsUiState> = _uiState

    /**
     * Existing methods stay in state while loading, and a failed load keeps them and sets only
     * loadError.
     */
    fun refresh() {
        _uiState.update { it.copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            when (val result = repository.list()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(methods = result.data.map(BuyMethodListItemDto::toUi), isLoading = false)
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, loadError = result.userMessage())
                }
            }
        }
    }

    fun startNewMethod() {
        _uiState.update { it.copy(form = BuyMethodForm()) }
    }

    fun selectProvider(provider: PaymentProviderOption) {
        // Options from any other side are ignored, so the form keeps its current provider.
        if (provider.side != ProviderSide.PERSONAL) return
        _uiState.update { it.copy(form = it.form.copy(provider = provider, generalError = null)) }
    }

    fun onUpiIdChange(value: String) {
        _uiState.update {
            // generalError may hold a general server message, so any edit clears it along with
            // the field's own error.
            it.copy(form = it.form.copy(upiId = value, upiError = null, generalError = null))
        }
    }

    fun onLabelChange(value: String) {
        _uiState.update {
            it.copy(form = it.form.copy(label = value, labelError = null, generalError = null))
        }
    }

    fun save() {
        val form = _uiState.value.form
        // Drops repeat taps while a request is in flight.
        if (form.isSaving) return
        val provider = form.provider
        val upiId = form.upiId.trim()
        val upiError = if (upiId.isEmpty()) "Enter your UPI ID." else null
        val providerError = if (provider == null) "Choose your UPI app." else null
        // Testing provider rather than providerError lets Kotlin smart-cast provider to non-null
        // for provider.code below. For example, a chosen provider with a blank UPI ID sets
        // upiError and clears generalError.
        if (upiError != null || provider == null) {
            _uiState.update {
                it.copy(form = form.copy(upiError = upiError, generalError = providerError))
            }
            return
        }

        _uiState.update { it.copy(form = form.copy(isSaving = true, generalError = null)) }
        viewModelScope.launch {
            // Both the UPI ID and the label are sent trimmed, and the label may be empty.
            when (
                val result = repository.add(
                    provider.code,
                    upiId,
                    form.label.trim(),
                )
            ) {
                is ApiResult.Success -> {
                    _uiState.update {
                        // saved stays true until saveHandled() resets it.
                        it.copy(
                            form = it.form.copy(isSaving = false, saved = true),
                            message = "BUY account added successfully",
                        )
                    }
                    // Reloads the list so the new method shows up.
                    refresh()
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(form = it.form.withSaveError(result))
                }
            }
        }
    }

    fun saveHandled() {
        _uiState.update { it.copy(form = it.form.copy(saved = false)) }
    }

    fun makeDefault(id: Long) {
        mutate(id, "Default BUY account updated") { repository.setDefault(id) }
    }

    fun deactivate(id: Long) {
        mutate(id, "BUY account deactivated") { repository.deactivate(id) }
    }

    fun messageShown() {
        _uiState.update { it.copy(message = null) }
    }

    private fun mutate(id: Long, successMessage: String, call: suspend () -> ApiResult<Unit>) {
        // Only one default or deactivate call runs at a time, and a call made while busyMethodId
        // is set is dropped, not queued.
        if (_uiState.value.busyMethodId != null) return
        _uiState.update { it.copy(busyMethodId = id) }
        viewModelScope.launch {
            val result = call()
            _uiState.update {
                it.copy(
                    busyMethodId = null,
                    message = when (result) {
                        is ApiResult.Success -> successMessage
                        is ApiResult.Error -> result.userMessage()
                    },
                )
            }
            // Runs after failures too, so the list reflects the server either way.
            refresh()
        }
    }
}

private fun ApiResult.Error.userMessage() =
    if (statusCode == HTTP_UNAUTHORIZED) SESSION_EXPIRED else message

// Maps server field errors onto the form; the general message is shown only when no field error applies.
private fun BuyMethodForm.withSaveError(error: ApiResult.Error): BuyMethodForm {
    // A 401 overrides any field errors, and the session message goes in generalError because that
    // is the form's general error slot.
    if (error.statusCode == HTTP_UNAUTHORIZED) {
        return copy(generalError = SESSION_EXPIRED, isSaving = false)
    }
    val fields = error.fieldErrors
    val upi = fields["upi_id"]?.firstOrNull()
        ?: error.message.takeIf { fields["code"]?.contains("duplicate_upi_id") == true }
    val label = fields["label"]?.firstOrNull()
    // Provider, provider_code and non_field_errors are tried in that order, and only the first
    // message of the first present key is used.
    val general = (fields["provider"] ?: fields["provider_code"] ?: fields["non_field_errors"])?.firstOrNull()
        ?: error.message.takeIf { upi == null && label == null }
    return copy(upiError = upi, labelError = label, generalError = general, isSaving = false)
}

/**
 * Provider code and display name are flattened into separate arguments, and the sixth argument is
 * always null.
 */
fun BuyMethodListItemDto.toUi(): PaymentMethodUiModel = PaymentMethodUiModel(
    id,
    provider.code,
    provider.display_name,
    label,
    upi_id,
    null,
    is_default,
    is_active,
)
