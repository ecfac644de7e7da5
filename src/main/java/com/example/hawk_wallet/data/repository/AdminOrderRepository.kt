package com.example.hawk_wallet.data.repository

import okhttp3.MediaType.Companion.toMediaType

/**
 * Parsed once at file load; toMediaType throws on malformed type strings.
 */
private val TEXT = "text/plain".toMediaType()
