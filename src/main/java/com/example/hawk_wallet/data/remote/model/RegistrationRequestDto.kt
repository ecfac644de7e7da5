/*
 * Describes one registration request: its status, submission details, the optional referrer and
 * the review outcome. Review fields and the created user id are nullable, so they can be absent
 * until review.
 */
package com.example.hawk_wallet.data.remote.model

data class RegistrationRequestDto(
    val id: Long,
    val name: String,
    val mobile_number_masked: String,
    val status: String,
    val submitted_at: String,
    val request_ip: String?,
    val referral_code_submitted: String,
    val referrer: RegistrationReferrerDto?,
    val reviewed_at: String?,
    val reviewed_by: RegistrationPersonDto?,
    val rejection_reason: String,
    val created_user_id: Long?
)
