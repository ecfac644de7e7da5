package com.example.hawk_wallet.data.remote.model

/**
 * A plain text support message, from a member or an admin.
 */
data class SendSupportTextRequest(val text: String)
