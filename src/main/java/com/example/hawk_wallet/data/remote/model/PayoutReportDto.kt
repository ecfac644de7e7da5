/*
 * Summarizes payouts as a total, counts per status, and paid and pending amounts as strings.
 */
package com.example.hawk_wallet.data.remote.model

data class PayoutReportDto(
    val total: Int,
    val by_status: Map<String, Int>,
    val paid_amount: String,
    val pending_amount: String,
)
