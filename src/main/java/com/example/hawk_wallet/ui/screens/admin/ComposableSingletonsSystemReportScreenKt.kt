package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.example.hawk_wallet.data.remote.model.AdminWorkloadRowDto
import com.example.hawk_wallet.data.remote.model.SystemReportDto
import com.example.hawk_wallet.data.remote.model.TotalActiveDto

/**
 * Holds the screen's fixed composable lambdas as vals, so each one is built once and reused on
 * every recomposition.
 */
object `ComposableSingletons$SystemReportScreenKt` {
    /**
     * Content for a RowScope slot. The Composer and Int parameters are the composer and change
     * flags that every composable lambda takes.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        systemReportLambda1
    /**
     * Item content for a lazy list. It has the same signature as lambda_3, so the two can be
     * swapped without a type error if one is wired to the wrong item.
     */
    internal val lambda_2: Function3<LazyItemScope, Composer, Int, Unit> =
        systemReportLambda2
    internal val lambda_3: Function3<LazyItemScope, Composer, Int, Unit> =
        systemReportLambda3

    // Preview content of the system report with sample data
    internal val lambda_4: @Composable () -> Unit =
        {
            SystemReportContent(
                state = SystemReportUiState(
                    report = SystemReportDto(
                        adminCount = TotalActiveDto(total = 3, active = 2),
                        userCount = TotalActiveDto(total = 128, active = 120),
                        todosCount = 14,
                        overdueTodoCount = 3,
                        openComplaints = 5,
                        inProgressComplaints = 2,
                        totalTrackedComplaints = 0,
                        adminWorkloads = listOf(
                            AdminWorkloadRowDto(
                                adminId = 2L,
                                adminName = "Riley Moss",
                                role = "ADMIN",
                                isActive = true,
                                activeTodos = 2,
                                overdueTodos = 1,
                                openAssigned = 12,
                                unassignedOpen = 8,
                            ),
                            AdminWorkloadRowDto(
                                adminId = 1L,
                                adminName = "Casey",
                                role = "SUPER_ADMIN",
                                isActive = true,
                                activeTodos = 0,
                                overdueTodos = 0,
                                openAssigned = 3,
                                unassignedOpen = 1,
                            ),
                        )
                    )
                ),
                onRefresh = {},
                onBack = {}
            )
        }
}
