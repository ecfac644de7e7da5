/*
 * Holds one user's admin detail view: totals and per-status order and pay-in counts as pairs, plus
 * recent orders.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayInStatus

data class AdminUserDetailUi(
    val user: AdminUserUi,
    val ordersTotal: Int,
    val orderCounts: List<Pair<OrderStatus, Int>>,
    val payInCounts: List<Pair<PayInStatus, Int>>,
    val recentOrders: List<AdminUserOrderUi>,
)
