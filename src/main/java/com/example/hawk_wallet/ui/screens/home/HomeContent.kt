package com.example.hawk_wallet.ui.screens.home

import com.example.hawk_wallet.ui.model.SummaryStat
import com.example.hawk_wallet.ui.model.TransactionUi

/**
 * UI-ready data shown on the Home screen.
 */
data class HomeContent(
    val userName: String,
    val availableBalance: String,
    val pendingBalance: String,
    val summaryStats: List<SummaryStat>,
    val depositThisMonth: String,
    val withdrawalThisMonth: String,
    val recentTransactions: List<TransactionUi>,
)
