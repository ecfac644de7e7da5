/*
 * Wraps a nullable conversation, so callers must handle the case of none.
 */
package com.example.hawk_wallet.data.remote.model

data class MemberConversationData(
    val conversation: MemberConversationDto?,
)
