/*
 * Holds one page of messages plus a flag telling whether more pages exist.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminMessagePageData(
    val messages: List<AdminMessageDto>,
    val has_more: Boolean,
)
