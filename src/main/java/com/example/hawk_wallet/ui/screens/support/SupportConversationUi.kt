/*
 * Maps the member-side and staff-side conversation DTOs onto one UI model, so either list can be
 * drawn with the same type. Both mappings count only the exact status "OPEN" as open, so any other
 * status gives isOpen false. The member mapping always marks the conversation as assigned to the
 * viewer and leaves the member details null.
 */
package com.example.hawk_wallet.ui.screens.support

import com.example.hawk_wallet.data.remote.model.AdminConversationDto
import com.example.hawk_wallet.data.remote.model.MemberConversationDto

/** A support conversation as either side sees it; [member] is known to staff only. */
data class SupportConversationUi(
    val id: String,
    val isOpen: Boolean,
    val unreadCount: Int,
    val isAssignedToMe: Boolean,
    val member: SupportMemberUi?,
    val lastMessageAt: String? = null,
)

data class SupportMemberUi(
    val name: String,
    val mobileNumber: String,
    val memberSince: String,
)

/** A member always answers in their own conversation. */
fun MemberConversationDto.toUi() = SupportConversationUi(
    id = id,
    isOpen = status == "OPEN",
    unreadCount = unread_count,
    isAssignedToMe = true,
    member = null,
    lastMessageAt = last_message_at,
)

/**
 * Staff see assignment exactly as the server reports it, and get the member's name, mobile number
 * and join date copied into a SupportMemberUi.
 */
fun AdminConversationDto.toUi() = SupportConversationUi(
    id = id,
    isOpen = status == "OPEN",
    unreadCount = unread_count,
    isAssignedToMe = is_assigned_to_me,
    member = SupportMemberUi(member.name, member.mobile_number, member.member_since),
    lastMessageAt = last_message_at,
)
