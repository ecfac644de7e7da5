package com.example.hawk_wallet.ui.screens.home

import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.model.QuickAction

/**
 * Bundles the click handlers of the Home screen. Every handler
 * defaults to a no-op.
 */
data class HomeActions(
    val onNotificationClick: () -> Unit = {},
    val onBalanceDetailClick: () -> Unit = {},
    val onQuickActionClick: (QuickAction) -> Unit = {},
    val onSeeAllTransactionsClick: () -> Unit = {},
    val onInviteClick: () -> Unit = {},
    val onSupportClick: () -> Unit = {},
    /** Bottom navigation tab selection. */
    val onBottomNavSelect: (HawkNavDestination) -> Unit = {},
)
