package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.runtime.Composable
import com.example.hawk_wallet.data.remote.model.AdminWorkloadRowDto
import com.example.hawk_wallet.data.remote.model.SystemReportDto
import com.example.hawk_wallet.data.remote.model.TotalActiveDto

// Preview content of the system report with sample data
@Composable
internal fun SystemReportPreviewContent() {
    SystemReportContent(
        uiState = SystemReportUiState(
            report = SystemReportDto(
                admins = TotalActiveDto(total = 3, active = 2),
                members = TotalActiveDto(total = 128, active = 120),
                active_orders = 14,
                pending_payins = 3,
                pending_payouts = 5,
                open_support = 2,
                stranded_open_support = 0,
                workload = listOf(
                    AdminWorkloadRowDto(
                        id = 2L,
                        name = "Riley Moss",
                        role = "ADMIN",
                        is_active = true,
                        open_support_conversations = 2,
                        pending_payouts_created = 1,
                        pay_ins_reviewed = 12,
                        payouts_paid = 8,
                    ),
                    AdminWorkloadRowDto(
                        id = 1L,
                        name = "Casey",
                        role = "SUPER_ADMIN",
                        is_active = true,
                        open_support_conversations = 0,
                        pending_payouts_created = 0,
                        pay_ins_reviewed = 3,
                        payouts_paid = 1,
                    ),
                )
            )
        ),
        onBackClick = {},
        onRefresh = {}
    )
}
