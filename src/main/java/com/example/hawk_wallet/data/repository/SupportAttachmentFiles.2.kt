package com.example.hawk_wallet.data.repository

/**
 * 10 * 1024 * 1024 = 10,485,760 bytes, the "10 MB" promised in TOO_LARGE.
 */
private const val MAX_BYTES = 10 * 1024 * 1024

private const val TOO_LARGE = "Attachments must be 10 MB or smaller."
private const val NOT_PDF = "Only PDF files can be attached."
private const val UNREADABLE_IMAGE = "We couldn't read that image. Please choose another one."

private const val UNREADABLE_FILE = "We couldn't read that file. Please choose another one."

// Upper bound on an image's width or height, in pixels.
private const val MAX_IMAGE_SIDE = 8192

/** PDF magic bytes: every well-formed PDF opens with "%PDF-". */
internal val PDF_HEADER = "%PDF-".toByteArray()

/**
 * Only these three MIME types map to a stored file extension.
 */
internal val IMAGE_EXTENSION_FOR_MIME =
    mapOf(
        "image/png" to "png",
        "image/jpeg" to "jpg",
        "image/webp" to "webp",
    )

private const val PDF_HEADER_WINDOW = 1024

// Number of trailing bytes searched for an end-of-file marker.
private const val END_MARKER_WINDOW = 1024

/** Buffer size for streaming copies. */
private const val COPY_BUFFER_BYTES = 65_536

private const val VIEW_DIR = "support_files"
private const val UPLOAD_DIR = "support_uploads"

/**
 * Type name of the PNG chunk that ends every PNG image.
 */
internal val PNG_IEND = "IEND".toByteArray()

/**
 * JPEG end-of-image marker, the bytes 0xFF 0xD9.
 */
internal val JPEG_EOI = byteArrayOf(0xFF.toByte(), 0xD9.toByte())
