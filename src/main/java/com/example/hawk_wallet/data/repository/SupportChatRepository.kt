package com.example.hawk_wallet.data.repository

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * Media type for plain-text request parts, parsed once.
 */
internal val TEXT: MediaType = "text/plain".toMediaType()
