/*
 * Holds the download state of one message image and turns a file or a byte array into a downscaled
 * Compose bitmap. Both decoders share one two-pass routine. The first pass reads only the
 * dimensions, and the second decodes with a sample size chosen from them. The result is null when
 * either pass cannot decode the data.
 */
package com.example.hawk_wallet.ui.screens.support

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File

/** Download state of one message's image. */
sealed interface SupportImageState {
    data object Loading : SupportImageState
    data class Loaded(val bitmap: ImageBitmap) : SupportImageState
    data object Failed : SupportImageState
}

internal fun decodeFileBitmap(file: File, maxSide: Int): ImageBitmap? =
    decodeScaled(maxSide) { options -> BitmapFactory.decodeFile(file.path, options) }

internal fun decodeBytes(bytes: ByteArray, maxSide: Int): ImageBitmap? =
    decodeScaled(maxSide) { options -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) }

/** Reads the bounds first, then decodes with the power-of-two sample that keeps both sides within [maxSide]. */
private fun decodeScaled(maxSide: Int, decode: (BitmapFactory.Options) -> Bitmap?): ImageBitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    decode(bounds)
    // A zero or negative size means the bounds pass could not read the image, so the full decode
    // is never tried.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    var sample = 1
    // Integer division with a doubling sample: a 4000×3000 image with maxSide 1024 gives 4000 >
    // 1024, then 2000 > 1024, then stops at sample 4, where 1000 fits.
    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSide) sample *= 2
    return decode(BitmapFactory.Options().apply { inSampleSize = sample })?.asImageBitmap()
}
