/*
 * Describes a referrer by id, name, masked mobile, referral code and active flag.
 */
package com.example.hawk_wallet.data.remote.model

data class RegistrationReferrerDto(
    val id: Long,
    val name: String,
    val mobile_number_masked: String,
    val referral_code: String,
    val is_active: Boolean
)
