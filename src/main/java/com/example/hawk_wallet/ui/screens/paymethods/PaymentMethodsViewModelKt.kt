package com.example.hawk_wallet.ui.screens.paymethods

import com.example.hawk_wallet.data.remote.model.PayoutMethodListItemDto
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.model.PaymentMethodUiModel

private const val HTTP_UNAUTHORIZED = 401

private const val SESSION_EXPIRED = "Your session has expired. Please log in again."

private fun ApiResult.Error.userMessage(): String =
    if (statusCode == HTTP_UNAUTHORIZED) SESSION_EXPIRED else message

// Maps server field errors onto the form; the general message is used only when no field-specific error applies.
private fun PaymentMethodForm.withSaveError(error: ApiResult.Error): PaymentMethodForm = when {
    error.statusCode == HTTP_UNAUTHORIZED -> copy(saveError = SESSION_EXPIRED, isSaving = false)
    else -> {
        val fieldErrors = error.fieldErrors
        val upiError = fieldErrors["upi_id"]?.firstOrNull()
            ?: error.message.takeIf { fieldErrors["code"]?.contains("duplicate_upi_id") == true }
        val qrError = fieldErrors["qr_image"]?.firstOrNull()
        // The first key present among provider, provider_code, label and non_field_errors wins,
        // and only its first message is shown.
        val saveError = (fieldErrors["provider"]
            ?: fieldErrors["provider_code"]
            ?: fieldErrors["label"]
            ?: fieldErrors["non_field_errors"])?.firstOrNull()
            ?: error.message.takeIf { upiError == null && qrError == null }

        copy(upiError = upiError, qrError = qrError, saveError = saveError, isSaving = false)
    }
}

fun PayoutMethodListItemDto.toUi() = PaymentMethodUiModel(
    id = id,
    providerCode = provider.code,
    providerName = provider.display_name,
    label = label,
    upiId = upi_id,
    qrImageUrl = null,
    isDefault = is_default,
    isActive = is_active,
)
