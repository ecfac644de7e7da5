/*
 * Holds a payout order's status with target, committed, paid and remaining totals, all kept as
 * strings.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminPayoutOrderDto(
    val id: Long,
    val reference: String,
    val status: String,
    val payout_target: String,
    val payout_committed_total: String,
    val payout_paid_total: String,
    val remaining_to_commit: String
)
