/*
 * Pairs a report range with optional start and end date strings.
 */
package com.example.hawk_wallet.ui.screens.admin

data class ReportPeriodSelection(
    val range: ReportRange = ReportRange.TODAY,
    val startDate: String? = null,
    val endDate: String? = null,
)
