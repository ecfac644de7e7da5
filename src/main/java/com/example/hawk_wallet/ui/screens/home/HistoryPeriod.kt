/*
 * Holds a history range, defaulting to seven days, with optional start and end dates.
 */
package com.example.hawk_wallet.ui.screens.home

data class HistoryPeriod(
    val range: HistoryRange = HistoryRange.DAYS_7,
    val startDate: String? = null,
    val endDate: String? = null,
)
