/*
 * Holds an image's file name, MIME type and raw bytes for upload together.
 */
package com.example.hawk_wallet.data.repository

class QrUpload(val fileName: String, val mimeType: String, val bytes: ByteArray)
