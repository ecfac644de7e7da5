/*
 * Describes one saved payment method with a upiId; only qrImageUri may be null, and isDefault and
 * isActive are independent flags.
 */
package com.example.hawk_wallet.ui.model

data class PaymentMethodUiModel(
    val id: Long,
    val providerCode: String,
    val providerName: String,
    val label: String,
    val upiId: String,
    val qrImageUri: String?,
    val isDefault: Boolean,
    val isActive: Boolean,
)
