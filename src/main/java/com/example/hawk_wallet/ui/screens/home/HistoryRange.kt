/*
 * History ranges, each pairing an API value with a label shown to users.
 */
package com.example.hawk_wallet.ui.screens.home

enum class HistoryRange(val apiValue: String, val label: String) {
    DAYS_7("7d", "7 Days"),
    DAYS_15("15d", "15 Days"),
    DAYS_30("30d", "30 Days"),
    CUSTOM("custom", "Custom"),
}
