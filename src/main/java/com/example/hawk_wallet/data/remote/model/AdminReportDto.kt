/*
 * Bundles a report's range, dates and timezone with five sections; orders and support share one
 * status-count type.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminReportDto(
    val range: String,
    val start_date: String,
    val end_date: String,
    val timezone: String,
    val orders: CountsByStatusDto,
    val pay_ins: PayInReportDto,
    val payouts: PayoutReportDto,
    val members: MemberReportDto,
    val support: CountsByStatusDto
)
