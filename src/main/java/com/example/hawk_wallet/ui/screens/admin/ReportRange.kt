/*
 * Pairs each report period with its API value and display label.
 */
package com.example.hawk_wallet.ui.screens.admin

enum class ReportRange(val apiValue: String, val label: String) {
    TODAY("today", "Today"),
    LAST_7_DAYS("7d", "Last 7 Days"),
    LAST_30_DAYS("30d", "Last 30 Days"),
    CUSTOM("custom", "Custom"),
}
