/*
 * Holds a list of messages paired with a required has_more flag.
 */
package com.example.hawk_wallet.data.remote.model

data class MemberMessagePageData(
    val messages: List<MemberMessageDto>,
    val has_more: Boolean,
)
