/*
 * Holds four integer workload counts, named exactly as their JSON keys.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminWorkloadDto(
    val open_support_conversations: Int,
    val pending_payouts_created: Int,
    val pay_ins_reviewed: Int,
    val payouts_paid: Int
)
