package com.example.hawk_wallet.data.remote.model

/** Row in home recent_transactions */
data class HomeTransactionDto(
    val type:       String,
    val title:      String,
    val amount:     String,
    val status:     String,
    val created_at: String,
    val reference:  String,
    val id:         String? = null
)
