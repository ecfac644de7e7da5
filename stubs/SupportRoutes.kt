// Stand-in for the wallet backend: the member's support chat and the admins' support inbox.
package com.example.hawk_wallet.stubs

import com.example.hawk_wallet.data.remote.model.AdminConversationDto
import com.example.hawk_wallet.data.remote.model.AdminConversationListData
import com.example.hawk_wallet.data.remote.model.AdminMessageDto
import com.example.hawk_wallet.data.remote.model.AdminMessagePageData
import com.example.hawk_wallet.data.remote.model.MemberConversationData
import com.example.hawk_wallet.data.remote.model.MemberConversationDto
import com.example.hawk_wallet.data.remote.model.MemberMessageDto
import com.example.hawk_wallet.data.remote.model.MemberMessagePageData
import com.example.hawk_wallet.data.remote.model.SupportAttachmentDto
import com.example.hawk_wallet.data.remote.model.SupportMemberDto

private const val MAX_ATTACHMENT_BYTES = 10 * 1024 * 1024
private val IMAGE_TYPES = setOf("image/png", "image/jpeg", "image/webp")

private fun StubState.messagesOf(conv: Conversation) = messages.filter { it.conv == conv }
private fun StubState.lastAt(conv: Conversation) = iso(messagesOf(conv).lastOrNull()?.created)

fun StubState.openSupportCount() = conversations.count { it.status == "OPEN" }

private fun StubState.memberConv(c: Conversation) = MemberConversationDto(
    c.id, c.status, messagesOf(c).count { !it.fromMember && it.seq > c.memberRead }, lastAt(c), iso(c.created)!!, iso(c.closed),
)

private fun StubState.adminConv(c: Conversation, me: User) = AdminConversationDto(
    c.id, c.status, SupportMemberDto(c.member.name, c.member.mobile, iso(c.member.joined)!!), c.assignee == me.id,
    messagesOf(c).count { it.fromMember && it.seq > c.supportRead }, lastAt(c), iso(c.created)!!, iso(c.closed),
)

private fun attachment(m: Message) = m.file?.let { SupportAttachmentDto(it.name, it.type, it.bytes.size.toLong()) }
private fun memberMessage(m: Message) = MemberMessageDto(m.id, m.type, m.text, attachment(m), !m.fromMember, m.sender.name, iso(m.created)!!)
private fun adminMessage(m: Message, me: User) = AdminMessageDto(m.id, m.type, m.text, attachment(m), m.fromMember, m.sender.id == me.id, iso(m.created)!!)

/** A page of [all] (oldest first): before/after are message-id cursors; has_more tells whether more lie beyond the page. */
private fun <T> window(all: List<Message>, c: Call, map: (Message) -> T): Pair<List<T>, Boolean> {
    val limit = (c.qInt("limit") ?: 30).coerceIn(1, 100)
    fun seqOf(id: String?) = id?.let { cursor -> all.firstOrNull { it.id == cursor }?.seq ?: throw invalid("cursor", "Unknown message.") }
    val after = seqOf(c.q("after"))
    val before = seqOf(c.q("before"))
    return if (after != null) {
        val newer = all.filter { it.seq > after }
        newer.take(limit).map(map) to (newer.size > limit)
    } else {
        val older = all.filter { before == null || it.seq < before }
        older.takeLast(limit).map(map) to (older.size > limit)
    }
}

private fun Backend.post(c: Call, conv: Conversation, attachment: Boolean): Message {
    if (conv.status != "OPEN") throw ApiError(409, "This conversation is closed.", "conversation_closed")
    val message = if (!attachment) {
        val text = c.str("text")?.trim().orEmpty()
        if (text.isEmpty()) throw invalid("text", "Write a message.")
        if (text.length > 2000) throw invalid("text", "Keep messages under 2000 characters.")
        Message(state.next("message"), conv, c.me, "TEXT", text, null, now())
    } else {
        val type = c.parts["type"]?.text?.trim()
        val file = c.parts["file"]?.takeIf { it.bytes.isNotEmpty() } ?: throw invalid("file", "Choose a file to attach.")
        val fileType = file.type.orEmpty().substringBefore(';').trim()
        when {
            file.bytes.size > MAX_ATTACHMENT_BYTES -> throw invalid("file", "Attachments must be 10 MB or smaller.")
            type == "IMAGE" && fileType !in IMAGE_TYPES -> throw invalid("file", "Only PNG, JPEG or WebP images can be attached.")
            type == "FILE" && (fileType != "application/pdf" || !file.bytes.decodeToString(0, minOf(1024, file.bytes.size)).contains("%PDF-")) ->
                throw invalid("file", "Only PDF files can be attached.")
            type != "IMAGE" && type != "FILE" -> throw invalid("type", "Choose IMAGE or FILE.")
        }
        val caption = c.parts["caption"]?.text?.trim().orEmpty()
        if (caption.length > 2000) throw invalid("caption", "Keep messages under 2000 characters.")
        Message(state.next("message"), conv, c.me, type!!, caption, Upload(file.fileName ?: "attachment", fileType, file.bytes), now())
    }
    state.messages += message
    if (message.fromMember) conv.memberRead = message.seq else {
        conv.supportRead = message.seq
        if (conv.assignee == null) conv.assignee = c.me.id
    }
    return message
}

fun Backend.supportRoutes() {
    fun current(c: Call) = state.conversations.lastOrNull { it.member == c.me }
    fun open(c: Call) = current(c)?.takeIf { it.status == "OPEN" }
        ?: throw ApiError(409, "Start a conversation with support first.", "conversation_closed")

    route("POST", "api/support/conversation/") { c ->
        val conv = current(c)?.takeIf { it.status == "OPEN" }
            ?: Conversation("conv-${state.next("conversation")}", c.me, now()).also { conv ->
                // A new conversation goes to the active admin with the fewest open ones.
                conv.assignee = state.users.filter { it.role == "ADMIN" && it.active }
                    .minByOrNull { a -> state.conversations.count { it.assignee == a.id && it.status == "OPEN" } }?.id
                state.conversations += conv
            }
        MemberConversationData(state.memberConv(conv))
    }
    route("GET", "api/support/conversation/") { c -> MemberConversationData(current(c)?.let { state.memberConv(it) }) }
    route("GET", "api/support/conversation/messages/") { c ->
        val (items, more) = window(current(c)?.let { state.messagesOf(it) }.orEmpty(), c, ::memberMessage)
        MemberMessagePageData(items, more)
    }
    route("POST", "api/support/conversation/messages/") { c -> memberMessage(post(c, open(c), attachment = false)) }
    route("POST", "api/support/conversation/attachments/") { c -> memberMessage(post(c, open(c), attachment = true)) }
    route("POST", "api/support/conversation/read/") { c ->
        val conv = current(c) ?: throw ApiError(404, "No conversation yet.", "conversation_not_found")
        val upTo = state.messagesOf(conv).firstOrNull { it.id == c.str("up_to") } ?: throw invalid("up_to", "Unknown message.")
        conv.memberRead = maxOf(conv.memberRead, upTo.seq)
        MemberConversationData(state.memberConv(conv))
    }
    route("GET", "api/support/attachments/{id}/") { c ->
        val m = state.messages.firstOrNull { it.id == c.params[0] && it.conv.member == c.me && it.file != null }
            ?: throw ApiError(404, "Attachment not found.", "attachment_not_found")
        Raw(m.file!!.bytes, m.file.type)
    }

    fun conv(c: Call) = state.conversations.firstOrNull { it.id == c.params[0] } ?: throw ApiError(404, "Conversation not found.", "conversation_not_found")

    route("GET", "api/admin/support/conversations/", Access.ADMIN) { c ->
        val status = c.q("status")
        val rows = state.conversations.filter { status == null || it.status == status }
            .sortedByDescending { state.lastAt(it) ?: iso(it.created) }
        val page = Page(rows, c)
        AdminConversationListData(page.items.map { state.adminConv(it, c.me) }, page.page, page.size, page.total, page.hasNext)
    }
    route("GET", "api/admin/support/conversations/{id}/", Access.ADMIN) { c -> state.adminConv(conv(c), c.me) }
    route("GET", "api/admin/support/conversations/{id}/messages/", Access.ADMIN) { c ->
        val (items, more) = window(state.messagesOf(conv(c)), c) { adminMessage(it, c.me) }
        AdminMessagePageData(items, more)
    }
    route("POST", "api/admin/support/conversations/{id}/messages/", Access.ADMIN) { c -> adminMessage(post(c, conv(c), attachment = false), c.me) }
    route("POST", "api/admin/support/conversations/{id}/attachments/", Access.ADMIN) { c -> adminMessage(post(c, conv(c), attachment = true), c.me) }
    route("POST", "api/admin/support/conversations/{id}/read/", Access.ADMIN) { c ->
        val conv = conv(c)
        val upTo = state.messagesOf(conv).firstOrNull { it.id == c.str("up_to") } ?: throw invalid("up_to", "Unknown message.")
        conv.supportRead = maxOf(conv.supportRead, upTo.seq)
        state.adminConv(conv, c.me)
    }
    route("POST", "api/admin/support/conversations/{id}/close/", Access.ADMIN) { c ->
        val conv = conv(c)
        if (conv.status != "OPEN") throw ApiError(409, "This conversation is already closed.", "conversation_closed")
        conv.status = "CLOSED"
        conv.closed = now()
        state.audit(c, "support.close", "support_conversation", conv.id)
        Ok(state.adminConv(conv, c.me), "Conversation closed.")
    }
    route("GET", "api/admin/support/attachments/{id}/", Access.ADMIN) { c ->
        val m = state.messages.firstOrNull { it.id == c.params[0] && it.file != null } ?: throw ApiError(404, "Attachment not found.", "attachment_not_found")
        Raw(m.file!!.bytes, m.file.type)
    }
}
