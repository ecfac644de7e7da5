/*
 * Carries an update-check response: version numbers, support and update flags, and optional APK
 * download details with release notes.
 */
package com.example.hawk_wallet.data.remote.model

data class UpdateCheckDto(
    val current_version: String,
    val latest_version: String?,
    val minimum_supported_version: String?,
    val supported: Boolean,
    val update_available: Boolean,
    val force_update: Boolean,
    val apk_url: String?,
    val apk_sha256: String?,
    val apk_size: Long?,
    val release_notes: List<String>?
)
