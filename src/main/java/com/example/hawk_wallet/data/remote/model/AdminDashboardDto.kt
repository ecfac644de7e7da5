/*
 * Holds six admin dashboard counts, each nullable so an absent count stays null rather than zero.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminDashboardDto(
    val total_users: Int?,
    val active_orders: Int?,
    val pending_payins: Int?,
    val pending_payouts: Int?,
    val open_support: Int?,
    val orders_awaiting_action: Int?,
)
