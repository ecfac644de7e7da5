/*
 * Maps member-side and staff-side message DTOs, and their attachments, onto one chat message
 * model. SupportMessagePage pairs a list of these messages with a hasMore flag.
 */
package com.example.hawk_wallet.ui.screens.support

import com.example.hawk_wallet.data.remote.model.AdminMessageDto
import com.example.hawk_wallet.data.remote.model.MemberMessageDto
import com.example.hawk_wallet.data.remote.model.SupportAttachmentDto

/**
 * One chat message. [isFromOtherSide] is what the viewer receives (support for a member, the
 * member for staff); [isOutgoing] is what the viewer sent.
 */
data class SupportMessageUi(
    val id: String,
    val type: String,
    val text: String,
    val attachment: SupportAttachmentUi?,
    val isFromOtherSide: Boolean,
    val isOutgoing: Boolean,
    val senderName: String?,
    val createdAt: String,
)

data class SupportMessagePage(val messages: List<SupportMessageUi>, val hasMore: Boolean)

fun SupportAttachmentDto.toUi() = SupportAttachmentUi(name, content_type, size)

/**
 * On the member side the two direction flags are always opposites: every message not from support
 * counts as sent by the viewer.
 */
fun MemberMessageDto.toUi() = SupportMessageUi(
    id = id,
    type = type,
    text = text,
    attachment = attachment?.toUi(),
    isFromOtherSide = from_support,
    isOutgoing = !from_support,
    senderName = sender_name,
    createdAt = created_at,
)

/**
 * On the staff side the flags come from separate fields, so a message neither from the member nor
 * sent by this viewer has both flags false. The sender name is never filled here.
 */
fun AdminMessageDto.toUi() = SupportMessageUi(
    id = id,
    type = type,
    text = text,
    attachment = attachment?.toUi(),
    isFromOtherSide = from_member,
    isOutgoing = sent_by_me,
    senderName = null,
    createdAt = created_at,
)
