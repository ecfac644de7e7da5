package com.example.hawk_wallet.data.repository

/**
 * A newer release resolved from the update manifest. This is the resolved,
 * UI-facing summary of an application update.
 *
 * @property latestVersion The `X.Y.Z` version offered.
 * @property minimumSupportedVersion Oldest still-supported `X.Y.Z` (informational).
 * @property forceUpdate When true the update cannot be skipped.
 * @property apkUrl URL to fetch the APK installer from.
 * @property apkSha256 Expected SHA-256 of the APK.
 * @property apkSize Advisory download size in bytes; `null` when the manifest
 *   omits it or gives a non-positive value.
 * @property releaseNotes Bullet lines for what's new; empty when omitted.
 */
data class AppUpdate(
    val latestVersion: String,
    val minimumSupportedVersion: String,
    val forceUpdate: Boolean,
    val apkUrl: String,
    val apkSha256: String,
    val apkSize: Long?,
    val releaseNotes: List<String>,
)
