package com.example.hawk_wallet.ui.screens.admin

/**
 * Count-only dashboard metrics.
 *
 * [ordersAwaitingAction] may be `null` when the dashboard did not report it.
 */
data class AdminDashboardMetrics(
    val totalUsers: Int,
    val activeOrders: Int,
    val pendingPayIns: Int,
    val pendingPayouts: Int,
    val openSupport: Int,
    val ordersAwaitingAction: Int?,
)
