/*
 * Describes one payout list entry, nesting its order and member summaries beside the payout's own
 * fields.
 */
package com.example.hawk_wallet.data.remote.model

/**
 * The last five fields default to null, so a constructor call may leave them out.
 */
data class AdminPayoutItemDto(
    val id: Long,
    val status: String,
    val amount: String,
    val provider_code: String,
    val provider_name: String,
    val created_at: String,
    val paid_at: String?,
    val order: AdminPayoutOrderDto,
    val member: AdminMemberSummaryDto,
    val upi_id: String? = null,
    val utr: String? = null,
    val cancellation_reason: String? = null,
    val created_by_name: String? = null,
    val paid_by_name: String? = null
)
