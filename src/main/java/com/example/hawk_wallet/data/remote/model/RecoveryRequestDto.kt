/*
 * Records one recovery request for an account; the request IP, reviewer, review and completion
 * times, and temporary-password fields are nullable.
 */
package com.example.hawk_wallet.data.remote.model

data class RecoveryRequestDto(
    val id: Long,
    val user: RecoveryAccountDto,
    val status: String,
    val requested_at: String,
    val request_ip: String?,
    val reviewed_at: String?,
    val reviewed_by: RecoveryReviewerDto?,
    val verification_method: String,
    val verification_note: String,
    val rejection_reason: String,
    val completed_at: String?,
    val temporary_password_state: String?,
    val temporary_password_expires_at: String?,
)
