/*
 * Order summary nested in each admin pay-in row; order_amount is kept as a String.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminPayInOrderDto(
    val id: Long,
    val reference: String,
    val status: String,
    val order_amount: String,
    val payout_target: String
)
