/*
 * Carries one order record; order and income amounts are held as strings.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminUserOrderDto(
    val id: Long,
    val reference: String,
    val status: String,
    val order_amount: String,
    val income_amount: String,
    val payout_target: String,
    val claimed_at: String
)
