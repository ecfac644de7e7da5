/*
 * Holds three integer member counts: new, verified and active.
 */
package com.example.hawk_wallet.data.remote.model

data class MemberReportDto(
    val new: Int,
    val verified: Int,
    val active: Int,
)
