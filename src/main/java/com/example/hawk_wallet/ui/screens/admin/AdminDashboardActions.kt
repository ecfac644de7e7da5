package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.ui.components.AdminNavDestination

/**
 * Every operator-panel tile declares its own entry point here, instead of the
 * shell routing one click to a hardcoded destination.
 */
data class AdminDashboardActions(
    val onProfileClick: () -> Unit = {},
    val onPayInReviewsClick: () -> Unit = {},
    val onPayoutsPendingClick: () -> Unit = {},
    val onOrdersAwaitingClick: () -> Unit = {},
    val onSupportClick: () -> Unit = {},
    val onBottomNavSelect: (AdminNavDestination) -> Unit = {},
)
