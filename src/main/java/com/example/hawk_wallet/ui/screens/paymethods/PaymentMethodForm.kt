/*
 * Immutable snapshot of a payment-method entry form; its defaults describe a blank form with no
 * provider, an empty UPI ID, no errors, and not saving.
 */
package com.example.hawk_wallet.ui.screens.paymethods

import com.example.hawk_wallet.ui.model.PaymentProviderOption

data class PaymentMethodForm(
    val provider: PaymentProviderOption? = null,
    val upiId: String = "",
    val qrImageUri: String? = null,
    val upiError: String? = null,
    val qrError: String? = null,
    val generalError: String? = null,
    val isSaving: Boolean = false,
    val saved: Boolean = false
)
