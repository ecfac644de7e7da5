/*
 * Holds a member's id, name and masked mobile number, all non-null.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminMemberSummaryDto(
    val id: Long,
    val name: String,
    val mobile_number_masked: String,
)
