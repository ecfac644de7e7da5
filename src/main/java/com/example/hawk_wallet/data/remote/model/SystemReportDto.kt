/*
 * Summarizes the system as admin and member totals (both as TotalActiveDto), counts of active
 * orders, pending pay-ins and payouts, open and stranded support items, and per-admin workload
 * rows.
 */
package com.example.hawk_wallet.data.remote.model

data class SystemReportDto(
    val admins: TotalActiveDto,
    val members: TotalActiveDto,
    val active_orders: Int,
    val pending_payins: Int,
    val pending_payouts: Int,
    val open_support: Int,
    val stranded_open_support: Int,
    val workload: List<AdminWorkloadRowDto>,
)
