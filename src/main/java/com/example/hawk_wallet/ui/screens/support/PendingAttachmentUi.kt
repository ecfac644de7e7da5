package com.example.hawk_wallet.ui.screens.support

import androidx.compose.ui.graphics.ImageBitmap
import com.example.hawk_wallet.data.repository.SupportAttachmentKind

/** An attachment waiting to be sent, with an optional image preview. */
data class PendingAttachmentUi(
    val kind: SupportAttachmentKind,
    val name: String,
    val sizeBytes: Long,
    val preview: ImageBitmap? = null,
)
