/*
 * Holds the payment-methods screen state in one StateFlow and turns user actions into repository
 * calls. refresh loads the saved methods and maps each item to a UI model. The add form collects a
 * business-side provider, a UPI ID and a QR image; save checks these locally before calling
 * repository.add. Set-default and deactivate share the mutate helper, which lets only one such
 * call run at a time. Every successful change then calls refresh, so the list always reloads from
 * the server.
 */
package com.example.hawk_wallet.ui.screens.paymethods

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.hawk_wallet.data.remote.model.PayoutMethodListItemDto
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.PayoutMethodRepository
import com.example.hawk_wallet.ui.model.PaymentMethodUiModel
import com.example.hawk_wallet.ui.model.PaymentProviderOption
import com.example.hawk_wallet.ui.model.ProviderSide

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PaymentMethodsViewModel(
    private val repository: PayoutMethodRepository,
) : ViewModel() {

    /**
     * The only mutable copy of the state; every method changes it through update, so each change
     * is an atomic copy of the previous value.
     */
    private val _uiState = MutableStateFlow(PaymentMethodsUiState())
    val uiState: StateFlow<PaymentMethodsUiState> = _uiState

    fun refresh() {
        // Loading is set and the old error cleared before the coroutine starts, so the screen
        // shows progress at once; both result branches set isLoading back to false.
        _uiState.update { it.copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            when (val result = repository.list()) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(
                        isLoading = false,
                        methods = result.data.map { method -> method.toUi() },
                    )
                }

                is ApiResult.Error -> _uiState.update {
                    it.copy(isLoading = false, loadError = result.userMessage())
                }
            }
        }
    }

    // ── Add form ────────────────────────────────────────────────────────────

    fun startNewMethod() {
        _uiState.update { it.copy(form = PaymentMethodForm()) }
    }

    fun selectProvider(provider: PaymentProviderOption) {
        // Only business-side providers can be selected.
        if (provider.side != ProviderSide.BUSINESS) return
        _uiState.update { it.copy(form = it.form.copy(provider = provider)) }
    }

    fun onUpiIdChange(value: String) {
        // Editing the UPI ID clears its own error and the general error, so old server messages
        // vanish while the user types.
        _uiState.update { it.copy(form = it.form.copy(upiId = value, upiError = null, generalError = null)) }
    }

    fun onQrSelected(uri: String) {
        _uiState.update {
            it.copy(form = it.form.copy(qrImageUri = uri, qrError = null, generalError = null))
        }
    }

    /**
     * The unusable image is dropped, so save later reports a missing QR unless another image is
     * chosen.
     */
    fun onQrUnreadable() {
        _uiState.update {
            it.copy(
                form = it.form.copy(
                    qrImageUri = null,
                    qrError = "We couldn't read that image. Please choose a clear photo of your QR code.",
                ),
            )
        }
    }

    fun removeQr() {
        _uiState.update { it.copy(form = it.form.copy(qrImageUri = null)) }
    }

    /** Validates the form client-side, then submits when everything is filled. */
    fun save() {
        val form = _uiState.value.form
        // Ignores repeated taps while a submission is in flight.
        if (form.isSaving) return
        // With no provider chosen, save returns without showing any error.
        val provider = form.provider ?: return
        val upi = form.upiId.trim()
        val qrUri = form.qrImageUri

        val upiError = if (upi.isEmpty()) "Enter your UPI ID." else null
        val qrError = if (qrUri == null) "Upload your QR code." else null
        // The extra qrUri == null test lets Kotlin treat qrUri as non-null in the add call below.
        if (upiError != null || qrError != null || qrUri == null) {
            _uiState.update { it.copy(form = form.copy(upiError = upiError, qrError = qrError)) }
            return
        }

        // isSaving is set before the request starts, which makes the guard above block a second
        // submit.
        _uiState.update { it.copy(form = form.copy(isSaving = true, generalError = null)) }
        viewModelScope.launch {
            when (val result = repository.add(provider.code, upi, "", qrUri)) {
                is ApiResult.Success -> {
                    _uiState.update {
                        it.copy(
                            form = it.form.copy(isSaving = false, saved = true),
                            message = "Payment method added successfully",
                        )
                    }
                    // After a successful add the list is reloaded. The saved flag stays true until
                    // saveHandled is called.
                    refresh()
                }

                is ApiResult.Error -> _uiState.update {
                    it.copy(form = it.form.withSaveError(result))
                }
            }
        }
    }

    /** Clears the one-shot "saved" flag. */
    fun saveHandled() {
        // saved stays true after a successful add until this is called.
        _uiState.update { it.copy(form = it.form.copy(saved = false)) }
    }

    // ── Saved-method actions ────────────────────────────────────────────────

    fun makeDefault(id: Long) = mutate(id, "Default payment method updated") {
        repository.setDefault(id)
    }

    fun deactivate(id: Long) = mutate(id, "Payment method deactivated") {
        repository.deactivate(id)
    }

    fun messageShown() {
        _uiState.update { it.copy(message = null) }
    }

    private fun mutate(
        id: Long,
        successMessage: String,
        call: suspend () -> ApiResult<Unit>,
    ) {
        // While one method is busy, any other setDefault or deactivate call is ignored rather than
        // queued.
        if (_uiState.value.busyMethodId != null) return
        _uiState.update { it.copy(busyMethodId = id) }
        viewModelScope.launch {
            val outcome = call()
            _uiState.update {
                it.copy(
                    busyMethodId = null,
                    message = when (outcome) {
                        is ApiResult.Success -> successMessage
                        is ApiResult.Error -> outcome.userMessage()
                    },
                )
            }
            // The list is reloaded after both success and failure, so it matches the server again.
            refresh()
        }
    }
}

private const val HTTP_UNAUTHORIZED = 401

private const val SESSION_EXPIRED = "Your session has expired. Please log in again."

/**
 * A 401 always shows the fixed session message; any other status shows the server's own message.
 */
private fun ApiResult.Error.userMessage(): String =
    if (statusCode == HTTP_UNAUTHORIZED) SESSION_EXPIRED else message

// Maps server field errors onto the form; the general message is used only when no field-specific error applies.
private fun PaymentMethodForm.withSaveError(error: ApiResult.Error): PaymentMethodForm = when {
    // An expired session goes to the general error only, and field errors are left as they were.
    error.statusCode == HTTP_UNAUTHORIZED -> copy(generalError = SESSION_EXPIRED, isSaving = false)
    else -> {
        val fieldErrors = error.fieldErrors
        // The UPI field shows the server's upi_id error. Failing that, it shows the main message
        // when the "code" entry holds "duplicate_upi_id". For example, a response with only that
        // code puts the main message under the UPI field.
        val upiError = fieldErrors["upi_id"]?.firstOrNull()
            ?: error.message.takeIf { fieldErrors["code"]?.contains("duplicate_upi_id") == true }
        val qrError = fieldErrors["qr_image"]?.firstOrNull()
        val saveError = (fieldErrors["provider"]
            ?: fieldErrors["provider_code"]
            ?: fieldErrors["label"]
            ?: fieldErrors["non_field_errors"])?.firstOrNull()
            ?: error.message.takeIf { upiError == null && qrError == null }

        copy(upiError = upiError, qrError = qrError, generalError = saveError, isSaving = false)
    }
}

/**
 * List items carry no image, so qrImageUri is always null in the mapped model.
 */
fun PayoutMethodListItemDto.toUi() = PaymentMethodUiModel(
    id = id,
    providerCode = provider.code,
    providerName = provider.display_name,
    label = label,
    upiId = upi_id,
    qrImageUri = null,
    isDefault = is_default,
    isActive = is_active,
)
