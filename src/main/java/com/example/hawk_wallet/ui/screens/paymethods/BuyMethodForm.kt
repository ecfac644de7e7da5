package com.example.hawk_wallet.ui.screens.paymethods

import com.example.hawk_wallet.ui.model.PaymentProviderOption

/**
 * Defaults describe an empty form: no provider chosen, blank fields, no errors.
 */
data class BuyMethodForm(
    val provider: PaymentProviderOption? = null,
    val upiId: String = "",
    val label: String = "",
    val upiError: String? = null,
    val labelError: String? = null,
    val generalError: String? = null,
    val isSaving: Boolean = false,
    val saved: Boolean = false,
) {
    /** The checks for a missing provider or UPI ID run on save, so only a running save blocks it. */
    val canSubmit: Boolean get() = !isSaving
}
