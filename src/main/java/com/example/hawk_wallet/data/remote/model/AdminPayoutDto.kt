/*
 * Carries one payout's fields as a plain immutable data class.
 */
package com.example.hawk_wallet.data.remote.model

/**
 * Only paid_by and paid_at are nullable; amount and the timestamps stay Strings.
 */
data class AdminPayoutDto(
    val id: Long,
    val amount: String,
    val status: String,
    val utr: String,
    val created_by: Long,
    val paid_by: Long?,
    val created_at: String,
    val paid_at: String?,
    val provider_code: String,
    val provider_name: String,
    val upi_id: String,
    val cancellation_reason: String
)
