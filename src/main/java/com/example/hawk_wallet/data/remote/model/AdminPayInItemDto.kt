/*
 * One admin-list pay-in row, nesting its order and member summaries; amount stays a String, and
 * the last four fields default to null.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminPayInItemDto(
    val id: Long,
    val status: String,
    val amount: String,
    val utr: String,
    val submitted_at: String,
    val reviewed_at: String?,
    val order: AdminPayInOrderDto,
    val member: AdminMemberSummaryDto,
    val payee_vpa: String? = null,
    val buy_method: BuyMethodSummaryDto? = null,
    val rejection_reason: String? = null,
    val reviewed_by_name: String? = null
)
