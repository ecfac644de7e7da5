/*
 * Identifies an audit actor; only a masked mobile number is carried.
 */
package com.example.hawk_wallet.data.remote.model

data class AuditActorDto(
    val id: Long,
    val name: String,
    val role: String,
    val mobile_number_masked: String
)
