package com.example.hawk_wallet.ui.screens.home

import androidx.compose.runtime.Stable

/** Callbacks for the transaction history screen. */
@Stable
class TransactionHistoryActions(
    val onBackClick: () -> Unit,
    val onTypeSelect: (HistoryType) -> Unit,
    val onPresetSelect: (HistoryRange) -> Unit,
    val onCustomSelect: (String, String) -> Unit,
    val onRefresh: () -> Unit,
    val onLoadMore: () -> Unit,
)
