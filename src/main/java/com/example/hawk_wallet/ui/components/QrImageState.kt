/*
 * Represents an image's load status: still loading, loaded with its bitmap, or failed.
 */
package com.example.hawk_wallet.ui.components

import androidx.compose.ui.graphics.ImageBitmap

sealed interface QrImageState {
    data object Loading : QrImageState
    data class Loaded(val image: ImageBitmap) : QrImageState
    data object Failed : QrImageState
}
