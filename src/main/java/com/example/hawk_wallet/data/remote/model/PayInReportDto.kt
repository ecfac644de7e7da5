package com.example.hawk_wallet.data.remote.model

/** Pay-in summary: total count, counts by status and confirmed amount. */
data class PayInReportDto(
    val total: Int,
    val by_status: Map<String, Int>,
    val confirmed_amount: String,
)
