/*
 * Names a payout provider by numeric id, code and display name.
 */
package com.example.hawk_wallet.data.remote.model

data class PayoutProviderDto(
    val id: Long,
    val code: String,
    val display_name: String
)
