/*
 * Bundles a pay-in's payee, amount, prebuilt upiUri and intentToken, all as plain strings.
 */
package com.example.hawk_wallet.ui.model

data class PayInIntentUiModel(
    val orderReference: String,
    val amount: String,
    val payeeVpa: String,
    val payeeName: String,
    val upiUri: String,
    val intentToken: String,
)
