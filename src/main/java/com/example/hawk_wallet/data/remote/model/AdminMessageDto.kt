/*
 * Holds one message with its text, an optional attachment and two flags for who sent it.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminMessageDto(
    val id: String,
    val type: String,
    val text: String,
    val attachment: SupportAttachmentDto?,
    val from_member: Boolean,
    val sent_by_me: Boolean,
    val created_at: String,
)
