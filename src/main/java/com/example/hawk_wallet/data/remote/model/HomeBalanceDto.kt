/*
 * Holds available and pending balance amounts, both as strings.
 */
package com.example.hawk_wallet.data.remote.model

data class HomeBalanceDto(
    val available: String,
    val pending: String
)
