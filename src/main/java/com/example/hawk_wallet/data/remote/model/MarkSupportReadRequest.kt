/*
 * Holds one required up_to value, kept as a plain non-null string.
 */
package com.example.hawk_wallet.data.remote.model

data class MarkSupportReadRequest(
    val up_to: String,
)
