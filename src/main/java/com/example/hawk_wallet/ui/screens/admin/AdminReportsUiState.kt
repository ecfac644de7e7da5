/*
 * Holds the admin reports screen state: the chosen period, the loaded report, and the loading flag
 * and error message.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.remote.model.AdminReportDto

data class AdminReportsUiState(
    val selection: ReportPeriodSelection = ReportPeriodSelection(),
    val report: AdminReportDto? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)
