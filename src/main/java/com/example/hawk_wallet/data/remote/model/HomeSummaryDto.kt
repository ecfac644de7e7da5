/*
 * Earnings and pending payouts are strings; active orders is an integer count.
 */
package com.example.hawk_wallet.data.remote.model

data class HomeSummaryDto(
    val total_earnings:   String,
    val active_orders:    Int,
    val pending_payouts:  String
)
