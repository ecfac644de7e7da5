/*
 * Holds one pay-in record; amount and times stay strings, and buy_method defaults to null.
 */
package com.example.hawk_wallet.data.remote.model

data class MemberPayInDto(
    val id: Long,
    val status: String,
    val amount: String,
    val utr: String,
    val rejection_reason: String,
    val buy_method: BuyMethodSummaryDto? = null,
    val submitted_at: String,
    val updated_at: String,
)
