/*
 * One admin account entry with a masked mobile number, a role, active and verified flags, nested
 * workload, and is_self and can_change_status flags.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminAccountDto(
    val id: Long,
    val name: String,
    val mobile_number_masked: String,
    val role: String,
    val is_verified: Boolean,
    val is_active: Boolean,
    val date_joined: String,
    val workload: AdminWorkloadDto,
    val is_self: Boolean,
    val can_change_status: Boolean,
)
