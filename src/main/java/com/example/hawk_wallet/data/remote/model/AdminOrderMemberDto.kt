/*
 * Names the member an admin order points to, by numeric id and name.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminOrderMemberDto(
    val id: Long,
    val name: String
)
