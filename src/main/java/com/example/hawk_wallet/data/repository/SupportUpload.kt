package com.example.hawk_wallet.data.repository

import java.io.File

/**
 * An attachment staged in a local [file], ready for upload.
 */
class SupportUpload(
    val kind: SupportAttachmentKind,
    val fileName: String,
    val mimeType: String,
    val file: File,
) {
    /**
     * Read from disk on each access; 0 if the file does not exist.
     */
    val size: Long get() = file.length()
}
