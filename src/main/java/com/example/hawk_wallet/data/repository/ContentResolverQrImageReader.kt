package com.example.hawk_wallet.data.repository

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a user-picked gallery image into raw bytes for the API upload.
 *
 * A png / jpeg / webp image of at most 5 MB with neither side above 4096 px
 * is uploaded as is. Any other image is downsampled so neither side exceeds
 * 4096 px and re-encoded locally, as PNG if that fits within 5 MB, otherwise
 * as JPEG; if even the JPEG is too large, the image is rejected.
 */
class ContentResolverQrImageReader(private val resolver: ContentResolver) : QrImageReader {

    override suspend fun read(uri: String): QrUpload = withContext(Dispatchers.IO) {
        val parsed = Uri.parse(uri)
        val mime = resolver.getType(parsed)
        val bytes = try {
            // A null stream and any provider exception both end in the same unreadable-image
            // error.
            resolver.openInputStream(parsed)?.use { it.readBytes() }
        } catch (e: Exception) {
            null
        } ?: throw QrImageException(UNREADABLE)

        // Decode bounds only (no pixel allocation) to learn the real dimensions.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val width = bounds.outWidth
        val height = bounds.outHeight
        // A failed bounds decode leaves the dimensions non-positive, so bytes that are not an
        // image are rejected here instead of being uploaded.
        if (width <= 0 || height <= 0) throw QrImageException(UNREADABLE)

        // A null or unlisted MIME type forces re-encoding, even for a small image.
        val format = mime?.let { EXTENSION_FOR_MIME[it] }
        val withinServerLimits = format != null &&
            bytes.size <= MAX_BYTES &&
            width <= MAX_SIDE && height <= MAX_SIDE
        if (withinServerLimits) {
            return@withContext QrUpload(
                fileName = "qr.${format}",
                mimeType = mime!!,
                bytes = bytes,
            )
        }

        // Out of bounds or an unsupported format: re-encode locally.
        reencode(bytes, width, height)
    }

    private fun reencode(bytes: ByteArray, width: Int, height: Int): QrUpload {
        val maxSide = maxOf(width, height)
        var sampleSize = 1
        // Doubling, because BitmapFactory treats inSampleSize as a power of two. For a 10000 px
        // side, 2 gives 5000, which is still too big, so it stops at 4 (2500).
        while (maxSide / sampleSize > MAX_SIDE) sampleSize *= 2

        val opts = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            ?: throw QrImageException(UNREADABLE)
        try {
            // PNG is tried first because it is lossless, and the quality value does not change its
            // output.
            val png = bitmap.compress(Bitmap.CompressFormat.PNG, 100)
            if (png.size <= MAX_BYTES) {
                return QrUpload(
                    fileName = "qr.png",
                    mimeType = "image/png",
                    bytes = png,
                )
            }
            // PNG that still exceeds the byte cap — fall back to JPEG.
            val jpeg = bitmap.compress(Bitmap.CompressFormat.JPEG, 90)
            if (jpeg.size > MAX_BYTES) {
                throw QrImageException("That image is too large. Please choose a smaller photo of your QR code.")
            }
            return QrUpload(
                fileName = "qr.jpg",
                mimeType = "image/jpeg",
                bytes = jpeg,
            )
        } finally {
            // Frees the pixel memory on every exit, including the too-large throw.
            bitmap.recycle()
        }
    }

    private fun Bitmap.compress(format: Bitmap.CompressFormat, quality: Int): ByteArray =
        ByteArrayOutputStream().use { out ->
            compress(format, quality, out)
            out.toByteArray()
        }
}

private const val MAX_BYTES = 5 * 1024 * 1024 // 5 MB
private const val MAX_SIDE = 4096

private const val UNREADABLE = "We couldn't read that image. Please choose a clear photo of your QR code."

internal val EXTENSION_FOR_MIME = mapOf(
    "image/png" to "png",
    "image/jpeg" to "jpg",
    "image/webp" to "webp",
)
