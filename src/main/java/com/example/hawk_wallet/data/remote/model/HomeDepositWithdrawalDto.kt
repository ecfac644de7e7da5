/*
 * Holds deposit and withdrawal amounts as strings, not numeric types.
 */
package com.example.hawk_wallet.data.remote.model

data class HomeDepositWithdrawalDto(
    val deposit:    String,
    val withdrawal: String
)
