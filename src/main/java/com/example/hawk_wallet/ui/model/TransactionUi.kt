package com.example.hawk_wallet.ui.model

/**
 * Display model for a single transaction row. The amount is held as
 * display text.
 */
data class TransactionUi(
    val id: String,
    val type: TransactionType,
    val title: String,
    val dateTime: String,
    val amount: String,
    val isCredit: Boolean,
    val status: TransactionStatus,
    val reference: String? = null,
)
