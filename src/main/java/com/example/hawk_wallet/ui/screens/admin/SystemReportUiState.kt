/*
 * Holds the system report, a loading flag and an error message.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.remote.model.SystemReportDto

data class SystemReportUiState(
    val report: SystemReportDto? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)
