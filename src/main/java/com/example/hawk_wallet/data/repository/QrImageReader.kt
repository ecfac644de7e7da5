/*
 * Turns an image URI string into a QrUpload and reports failure by throwing QrImageException.
 */
package com.example.hawk_wallet.data.repository

interface QrImageReader {
    @Throws(QrImageException::class)
    suspend fun read(uri: String): QrUpload
}
