package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.remote.model.AdminDashboardDto

/**
 * View-model state for the operator dashboard.
 */
data class AdminDashboardUiState(
    val metrics: AdminDashboardMetrics? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)

/** `null` if the DTO omitted any non-nullable counter. */
fun AdminDashboardDto.toMetrics(): AdminDashboardMetrics? {
    /**
     * Any one missing counter discards the whole payload, so the dashboard never shows real counts
     * mixed with defaults; for example, a null open_support yields null.
     */
    val users = total_users ?: return null
    val active = active_orders ?: return null
    val payins = pending_payins ?: return null
    val payouts = pending_payouts ?: return null
    val support = open_support ?: return null
    return AdminDashboardMetrics(
        totalUsers = users,
        activeOrders = active,
        pendingPayIns = payins,
        pendingPayouts = payouts,
        openSupport = support,
        // The one field that may be absent; pass null straight through.
        ordersAwaitingAction = orders_awaiting_action,
    )
}
