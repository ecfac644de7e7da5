/*
 * Describes one message; attachment and sender_name may be null, while from_support is a required
 * flag.
 */
package com.example.hawk_wallet.data.remote.model

data class MemberMessageDto(
    val id: String,
    val type: String,
    val text: String,
    val attachment: SupportAttachmentDto?,
    val from_support: Boolean,
    val sender_name: String?,
    val created_at: String,
)
