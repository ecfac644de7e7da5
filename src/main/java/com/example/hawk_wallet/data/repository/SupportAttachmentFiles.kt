/*
 * Turns a content URI chosen by the user into a SupportUpload backed by an app-private cache file,
 * and separately writes downloaded bytes out for viewing. read first streams the URI into a
 * uniquely named file under support_uploads, stopping once it passes MAX_BYTES. It then hands that
 * copy to the image or PDF check, which returns it unchanged, replaces it with a re-encoded file,
 * or deletes it and throws SupportAttachmentException. Images are kept as they are only when their
 * MIME type maps to an extension, they fit the byte and side limits, and their end marker is
 * found; otherwise they are downsampled and re-encoded as PNG or JPEG.
 */
package com.example.hawk_wallet.data.repository

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a user-chosen attachment and performs only local transformations.
 *
 * The bytes are copied to app-private cache storage before they are validated or re-encoded.
 */
class SupportAttachmentFiles(
    private val resolver: ContentResolver,
    private val cacheDir: File
) {
    /**
     * The display name and MIME type are looked up before copying. A null copy (stream not opened,
     * empty or short file, I/O error) becomes the kind-specific fallback message, while the
     * size-limit exception from copyToCache passes through unchanged.
     */
    suspend fun read(uri: String, kind: SupportAttachmentKind): SupportUpload = withContext(Dispatchers.IO) {
        val parsed = Uri.parse(uri)
        val displayName = displayName(parsed)
        val mime = resolver.getType(parsed)
        val fallback = when (kind) {
            SupportAttachmentKind.IMAGE -> "We couldn't read that image. Please choose another one."
            SupportAttachmentKind.FILE -> "We couldn't read that file. Please choose another one."
        }
        val copy = copyToCache(parsed) ?: throw SupportAttachmentException(fallback)
        try {
            return@withContext when (kind) {
                SupportAttachmentKind.IMAGE -> image(copy, mime, displayName)
                SupportAttachmentKind.FILE -> pdf(copy, mime, displayName)
            }
        } catch (error: Throwable) {
            copy.delete()
            throw error
        }
    }

    /**
     * Returns the result of File.delete, so this is false when the file is already gone.
     */
    suspend fun discard(upload: SupportUpload): Boolean = withContext(Dispatchers.IO) {
        upload.file.delete()
    }

    /**
     * Writes the bytes to a private cache file for viewing, replacing any files saved there earlier.
     */
    suspend fun saveForViewing(bytes: ByteArray, fileName: String): File = withContext(Dispatchers.IO) {
        val directory = File(cacheDir, "support_files")
        directory.mkdirs()
        // Clearing the directory first means only the most recently saved file is kept there.
        directory.listFiles()?.forEach { it.delete() }
        // Dots and slashes are stripped from the stem, so a name like "../x.pdf" becomes "x.pdf"
        // and stays inside the directory.
        val target = File(directory, safeFileName(fileName))
        target.writeBytes(bytes)
        target
    }

    private fun copyToCache(uri: Uri): File? {
        val directory = File(cacheDir, "support_uploads").apply { mkdirs() }
        // A random UUID name gives each read its own file.
        val target = File(directory, "${UUID.randomUUID()}.tmp")
        return try {
            resolver.openInputStream(uri)?.use { input ->
                var total = 0L
                target.outputStream().use { output ->
                    val buffer = ByteArray(COPY_BUFFER_BYTES)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        total += read
                        // The limit is checked before writing, so no more than MAX_BYTES reach the
                        // disk; a 10,485,761-byte stream fails on the chunk that crosses the
                        // limit.
                        if (total > MAX_BYTES) {
                            throw SupportAttachmentException("Attachments must be 10 MB or smaller.")
                        }
                        output.write(buffer, 0, read)
                    }
                    output.flush()
                    output.fd.sync()
                }
                // Empty input counts as unreadable, and a file whose length differs from the bytes
                // counted is dropped.
                if (total == 0L || target.length() != total) {
                    target.delete()
                    return null
                }
                target
            }
        } catch (error: SupportAttachmentException) {
            target.delete()
            throw error
        } catch (_: Exception) {
            target.delete()
            null
        }
    }

    private fun image(copy: File, mime: String?, displayName: String?): SupportUpload {
        // With inJustDecodeBounds set, only the dimensions are read and no pixels are allocated;
        // non-positive sizes mean the data could not be decoded.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(copy.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw SupportAttachmentException("We couldn't read that image. Please choose another one.")
        }
        val extension = mime?.let { IMAGE_EXTENSION_FOR_MIME[it] }
        val withinLimits = copy.length() <= MAX_BYTES &&
            bounds.outWidth <= MAX_IMAGE_SIDE &&
            bounds.outHeight <= MAX_IMAGE_SIDE

        // Images that are already acceptable and not truncated are uploaded unchanged.
        if (extension != null && withinLimits && isComplete(copy, mime!!)) {
            // The user's stem is kept, but the extension comes from the MIME type, so "photo.jpeg"
            // sent as image/jpeg becomes "photo.jpg".
            return SupportUpload(SupportAttachmentKind.IMAGE, nameWithExtension(displayName, "image", extension), mime, copy)
        }

        // The sample size doubles until both sides fit. For example, 20000×10000 tries 1, 2 and
        // then 4, which decodes at 5000×2500.
        var sampleSize = 1
        while (bounds.outWidth / sampleSize > MAX_IMAGE_SIDE ||
            bounds.outHeight / sampleSize > MAX_IMAGE_SIDE
        ) sampleSize *= 2

        // This second decode loads the pixels at the reduced size; a null result means the image
        // could not be decoded.
        val decoded = BitmapFactory.decodeFile(
            copy.path,
            BitmapFactory.Options().apply { inSampleSize = sampleSize }
        ) ?: throw SupportAttachmentException("We couldn't read that image. Please choose another one.")

        try {
            // Only PNG sources stay PNG, so transparency survives. Every other type, including
            // webp or an unknown MIME type, becomes JPEG at quality 95.
            val preserveAlpha = mime == "image/png"
            val format = if (preserveAlpha) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            val output = File(copy.parentFile, "${UUID.randomUUID()}.tmp")
            try {
                output.outputStream().use { stream ->
                    val wrote = decoded.compress(format, if (preserveAlpha) 100 else 95, stream)
                    stream.flush()
                    stream.fd.sync()
                    // These checks run while the stream is still open; throwing here closes it and
                    // reaches the catch below, which deletes the partial output.
                    if (!wrote || output.length() == 0L) {
                        throw SupportAttachmentException("We couldn't read that image. Please choose another one.")
                    }
                    if (output.length() > MAX_BYTES) {
                        throw SupportAttachmentException("Attachments must be 10 MB or smaller.")
                    }
                }
                // The original copy is deleted only after the new file is complete, and the
                // returned upload points at output.
                copy.delete()
                return if (preserveAlpha) {
                    SupportUpload(SupportAttachmentKind.IMAGE, nameWithExtension(displayName, "image", "png"), "image/png", output)
                } else {
                    SupportUpload(SupportAttachmentKind.IMAGE, nameWithExtension(displayName, "image", "jpg"), "image/jpeg", output)
                }
            } catch (error: Throwable) {
                output.delete()
                // Any error other than SupportAttachmentException is reported with the
                // unreadable-image message.
                throw if (error is SupportAttachmentException) error else SupportAttachmentException("We couldn't read that image. Please choose another one.")
            }
        } finally {
            // The bitmap's pixel memory is released on both the success and the failure path.
            decoded.recycle()
        }
    }

    /**
     * Types with no known end marker, such as image/webp, count as complete.
     */
    private fun isComplete(file: File, mime: String?): Boolean = when (mime) {
        "image/jpeg" -> tailContains(file, JPEG_EOI)
        "image/png" -> tailContains(file, PNG_IEND)
        else -> true
    }

    /**
     * Only the last 1024 bytes are searched; a 300-byte file is searched whole. An I/O error
     * counts as incomplete, which sends the image to re-encoding.
     */
    private fun tailContains(file: File, marker: ByteArray): Boolean = try {
        RandomAccessFile(file, "r").use { input ->
            val count = minOf(input.length(), END_MARKER_WINDOW.toLong()).toInt()
            val tail = ByteArray(count)
            input.seek(input.length() - count)
            input.readFully(tail)
            indexOf(tail, marker, count) >= 0
        }
    } catch (_: IOException) {
        false
    }

    private fun pdf(copy: File, mime: String?, displayName: String?): SupportUpload {
        // Either the MIME type or a ".pdf" display name passes this first check, but the header
        // test below applies in every case.
        val namedPdf = displayName?.lowercase()?.endsWith(".pdf") == true
        if (mime != "application/pdf" && !namedPdf) {
            throw SupportAttachmentException("Only PDF files can be attached.")
        }
        if (!startsWithPdfHeader(copy)) {
            throw SupportAttachmentException("Only PDF files can be attached.")
        }
        if (copy.length() > MAX_BYTES) {
            throw SupportAttachmentException("Attachments must be 10 MB or smaller.")
        }
        return SupportUpload(SupportAttachmentKind.FILE, nameWithExtension(displayName, "document", "pdf"), "application/pdf", copy)
    }

    private fun startsWithPdfHeader(file: File): Boolean {
        // The header may sit anywhere within the first 1024 bytes, not only at offset 0.
        val header = ByteArray(minOf(file.length(), PDF_HEADER_WINDOW.toLong()).toInt())
        file.inputStream().use { input ->
            var offset = 0
            // read may return fewer bytes than requested, so the loop keeps filling until the
            // buffer is full or the stream ends.
            while (offset < header.size) {
                val read = input.read(header, offset, header.size - offset)
                if (read == -1) break
                offset += read
            }
        }
        return indexOf(header, PDF_HEADER, header.size) >= 0
    }

    /**
     * Scans only the first length bytes. When length is shorter than the needle, the range is
     * empty and -1 is returned; for example, length 3 with a 5-byte needle gives 0..-2.
     */
    private fun indexOf(haystack: ByteArray, needle: ByteArray, length: Int): Int {
        for (start in 0..(length - needle.size)) {
            if (needle.indices.all { haystack[start + it] == needle[it] }) return start
        }
        return -1
    }

    /**
     * A failed query or an empty cursor yields null, and the name then falls back to "image" or
     * "document".
     */
    private fun displayName(uri: Uri): String? = try {
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    } catch (_: Exception) {
        null
    }

    /**
     * For example, "Scan 01.JPEG" with "jpg" gives "Scan 01.jpg", while "%%%.png" filters to an
     * empty stem and becomes "image.png".
     */
    private fun nameWithExtension(displayName: String?, fallbackStem: String, extension: String): String {
        val stem = displayName?.substringBeforeLast('.')?.let(::safeStem).orEmpty()
            .ifEmpty { fallbackStem }
        return "$stem.$extension"
    }

    private fun safeFileName(name: String): String {
        val stem = safeStem(name.substringBeforeLast('.'))
        // A name with no dot gets an empty extension, and the whole name is used as the stem; the
        // extension keeps at most 8 letters or digits.
        val extension = name.substringAfterLast('.', "")
            .filter(Char::isLetterOrDigit)
            .take(8)
        val base = stem.ifEmpty { "attachment" }
        return if (extension.isEmpty()) base else "$base.$extension"
    }

    /**
     * Keeps letters, digits, spaces, hyphens, underscores and parentheses, trims the result, then
     * cuts it to 80 characters.
     */
    private fun safeStem(stem: String): String =
        stem.filter { it.isLetterOrDigit() || it in " -_()" }.trim().take(80)
}

/**
 * 10,485,760 bytes, applied to the raw copy, the re-encoded image and the PDF.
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
 * Only these MIME types can be uploaded without re-encoding; each value becomes the file
 * extension.
 */
internal val IMAGE_EXTENSION_FOR_MIME =
    mapOf(
        "image/png" to "png",
        "image/jpeg" to "jpg",
        "image/webp" to "webp",
    )

/**
 * Number of leading bytes searched for PDF_HEADER.
 */
private const val PDF_HEADER_WINDOW = 1024

// Number of trailing bytes searched for an end-of-file marker.
private const val END_MARKER_WINDOW = 1024

/** Buffer size for streaming copies. */
private const val COPY_BUFFER_BYTES = 65_536

private const val VIEW_DIR = "support_files"
private const val UPLOAD_DIR = "support_uploads"

/**
 * The type name of PNG's final chunk; finding it near the end is taken to mean the file was not
 * truncated.
 */
internal val PNG_IEND = "IEND".toByteArray()

/**
 * The JPEG end-of-image marker, bytes FF D9.
 */
internal val JPEG_EOI = byteArrayOf(0xFF.toByte(), 0xD9.toByte())
