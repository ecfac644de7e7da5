package com.example.hawk_wallet.ui.screens.support

/** Metadata of a file attached to a support message. */
data class SupportAttachmentUi(
    val name: String,
    val contentType: String,
    val sizeBytes: Long,
)
