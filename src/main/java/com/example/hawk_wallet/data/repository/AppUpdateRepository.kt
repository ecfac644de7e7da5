package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.model.UpdateCheckDto

/** Translates the wire manifest into the resolved [UpdateCheckResult]. */
fun UpdateCheckDto.toCheckResult(installedVersion: String): UpdateCheckResult {
    // Either flag alone continues, so a forced update proceeds even when update_available is
    // false.
    if (!update_available && !force_update) return UpdateCheckResult.UpToDate

    // The manifest signalled an update but carried no usable target; a required
    // update is reported as unavailable, an optional one is ignored.
    val latest = latest_version
    val intent = minimum_supported_version
    val url = apk_url
    val sha = apk_sha256
    if (latest.isNullOrBlank() || intent.isNullOrBlank() || url.isNullOrBlank() || sha.isNullOrBlank()) {
        return if (force_update) UpdateCheckResult.RequiredButUnavailable else UpdateCheckResult.UpToDate
    }

    // Only an equal or older version counts as up to date; an unparseable
    // version still offers the update.
    if (isVersionNewer(latest, installedVersion) == false) return UpdateCheckResult.UpToDate

    // Reached when the target is newer or either version failed to parse.
    return UpdateCheckResult.Available(
        AppUpdate(
            latestVersion = latest,
            minimumSupportedVersion = intent,
            forceUpdate = force_update,
            apkUrl = url,
            apkSha256 = sha,
            // Size is advisory; only treat it as present when > 0.
            apkSize = apk_size?.takeIf { it > 0 },
            releaseNotes = release_notes ?: emptyList(),
        ),
    )
}

/**
 * Accepts exactly three dot-separated non-negative integers after trimming, so "1.2" or
 * "1.2.3-beta" give null, as does a segment too large for Int.
 */
private fun parse(value: String): List<Int>? {
    val parts = value.trim().split('.')
    if (parts.size != 3) return null
    val nums = ArrayList<Int>(3)
    for (p in parts) {
        val n = p.toIntOrNull() ?: return null // rejects non-numeric segments
        if (n < 0) return null // rejects negative segments
        nums.add(n)
    }
    return nums
}

/**
 * `true` if [version] is strictly newer than [than]; `false` if equal/older;
 * `null` if either is malformed. Compares major → minor → patch.
 */
fun isVersionNewer(version: String, than: String): Boolean? {
    val v = parse(version) ?: return null
    val t = parse(than) ?: return null
    for (i in 0..2) {
        // The first differing segment decides, numerically: "1.10.0" is newer than "1.9.9" because
        // 10 > 9.
        if (v[i] != t[i]) return v[i] > t[i]
    }
    return false // equal ⇒ not newer
}
