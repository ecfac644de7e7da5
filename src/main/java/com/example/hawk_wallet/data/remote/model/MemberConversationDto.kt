/*
 * Describes one conversation; timestamps stay strings, and last_message_at and closed_at may be
 * null.
 */
package com.example.hawk_wallet.data.remote.model

data class MemberConversationDto(
    val id: String,
    val status: String,
    val unread_count: Int,
    val last_message_at: String?,
    val created_at: String,
    val closed_at: String?,
)
