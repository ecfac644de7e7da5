/*
 * One support conversation seen by admins; last_message_at and closed_at may be null.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminConversationDto(
    val id: String,
    val status: String,
    val member: SupportMemberDto,
    val is_assigned_to_me: Boolean,
    val unread_count: Int,
    val last_message_at: String?,
    val created_at: String,
    val closed_at: String?,
)
