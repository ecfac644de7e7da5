package com.example.hawk_wallet.data.remote.model

/** Intent token + UPI deep-link for an order. */
data class PayInIntentDto(
    val order_reference: String,
    val amount: String,
    val currency: String,
    val payee_vpa: String,
    val payee_name: String,
    val upi_uri: String,
    val intent_token: String,
)
