/*
 * Describes an account under recovery; the full mobile number is optional and defaults to null,
 * but the masked one is always required.
 */
package com.example.hawk_wallet.data.remote.model

data class RecoveryAccountDto(
    val id: Long,
    val name: String,
    val mobile_number: String? = null,
    val mobile_number_masked: String,
    val role: String,
    val is_active: Boolean,
    val is_verified: Boolean,
)
