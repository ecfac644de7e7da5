/*
 * A payout record tied to one order; amounts and timestamps are plain strings to be parsed before
 * use, and only paid_by and paid_at are nullable.
 */
package com.example.hawk_wallet.data.remote.model

data class PayoutDto(
    val id: Long,
    val order: Long,
    val order_reference: String,
    val order_status: String,
    val order_payout_committed_total: String,
    val order_payout_paid_total: String,
    val amount: String,
    val status: String,
    val utr: String,
    val created_by: Long,
    val paid_by: Long?,
    val created_at: String,
    val paid_at: String?,
    val updated_at: String
)
