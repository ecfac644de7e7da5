/*
 * One page of admin conversations, with total and has_next paging fields.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminConversationListData(
    val conversations: List<AdminConversationDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean,
)
