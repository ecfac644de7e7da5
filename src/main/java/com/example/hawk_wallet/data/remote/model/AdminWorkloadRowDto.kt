/*
 * Pairs an id, name, role and active flag with the same four counts AdminWorkloadDto holds.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminWorkloadRowDto(
    val id: Long,
    val name: String,
    val role: String,
    val is_active: Boolean,
    val open_support_conversations: Int,
    val pending_payouts_created: Int,
    val pay_ins_reviewed: Int,
    val payouts_paid: Int
)
