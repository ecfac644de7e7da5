package com.example.hawk_wallet.data.repository

import android.content.Intent
import com.example.hawk_wallet.data.remote.api.AppUpdateApi
import com.example.hawk_wallet.data.remote.model.UpdateCheckDto
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext
import okhttp3.OkHttpClient
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Translates the wire manifest into the resolved [UpdateCheckResult]. */
fun UpdateCheckDto.toCheckResult(installedVersion: String): UpdateCheckResult {
    // Either flag alone continues, so a forced update proceeds even when update_available is
    // false.
    if (!update_available && !force_update) return UpdateCheckResult.UpToDate

    // The manifest signalled an update but carried no usable target; a required
    // update is reported as unavailable, an optional one is ignored.
    val latest = latest_version
    val minimumSupported = minimum_supported_version
    val url = apk_url
    val sha = apk_sha256
    if (latest.isNullOrBlank() || minimumSupported.isNullOrBlank() || url.isNullOrBlank() || sha.isNullOrBlank()) {
        return if (force_update) UpdateCheckResult.RequiredButUnavailable else UpdateCheckResult.UpToDate
    }

    // Only an equal or older version counts as up to date; an unparseable
    // version still offers the update.
    if (isVersionNewer(latest, installedVersion) == false) return UpdateCheckResult.UpToDate

    // Reached when the target is newer or either version failed to parse.
    return UpdateCheckResult.Available(
        AppUpdate(
            latestVersion = latest,
            minimumSupportedVersion = minimumSupported,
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

/**
 * Production [AppUpdateSource]: metadata comes from the backend API; the APK
 * is downloaded from its advertised URL. Nothing here installs anything —
 * the caller only receives an installer intent for a verified file.
 *
 * Checks on a download: URL accepted by the download policy → streamed
 * download bounded by size → SHA-256 digest comparison against the
 * metadata → package name, version name and strictly newer version code
 * compared with the installed app.
 */
class AppUpdateRepository(
    private val api: AppUpdateApi,
    private val downloadClient: OkHttpClient,
    private val packageInfo: AppPackageInfo,
    /** Staging directory for downloaded APKs; created on demand. */
    private val updatesDir: File,
    /** Decides whether a download URL may be opened. */
    private val downloadPolicy: ApkDownloadPolicy,
) : AppUpdateSource {

    override fun getInstalledVersionName(): String = packageInfo.installedVersionName

    override suspend fun checkForUpdate(): ApiResult<UpdateCheckResult> {
        val version = getInstalledVersionName()
        return when (val result = safeApiCall { api.checkForUpdate(version) }) {
            is ApiResult.Success ->
                ApiResult.Success(result.data.toCheckResult(version), result.message)
            is ApiResult.Error -> result
        }
    }

    override suspend fun downloadApk(
        update: AppUpdate,
        onProgress: (percent: Int?) -> Unit,
    ): ApkResult = withContext(Dispatchers.IO) {
        val partial = File(updatesDir, PARTIAL_FILE_NAME)
        // Including the version in the name ties the staged file to the offer it was verified
        // against.
        val verified = File(updatesDir, "hawk-wallet-${update.latestVersion}.apk")
        // Starts as a failure so the finally block removes the published APK on every path except
        // a completed verify and rename.
        var outcome: ApkResult = ApkResult.Failed(DOWNLOAD_FAILED)
        try {
            // Keep at most one staged APK: clear anything left over from
            // earlier downloads before starting.
            clearDownloads()
            updatesDir.mkdirs()
            outcome = download(update, partial, onProgress)
            if (outcome is ApkResult.Verified) {
                outcome = verify(partial, update)
            }
            // Publish only once verified.
            if (outcome is ApkResult.Verified) {
                // renameTo reports failure by returning false, not by throwing, so it is checked
                // here.
                outcome = if (partial.renameTo(verified)) {
                    ApkResult.Verified(verified)
                } else {
                    ApkResult.Failed(DOWNLOAD_FAILED)
                }
            }
        } catch (_: IOException) {
            outcome = ApkResult.Failed("Download interrupted. Check your connection and try again.")
        } catch (cancelled: CancellationException) {
            // Must stay ahead of the RuntimeException clause: CancellationException is a
            // RuntimeException, so a later position would turn a cancelled coroutine into a Failed
            // result instead of letting cancellation propagate.
            throw cancelled
        } catch (error: RuntimeException) {
            outcome = ApkResult.Failed(DOWNLOAD_FAILED)
        } finally {
            // After a successful rename this only removes the already-moved
            // partial file; on failure or cancellation it releases any
            // staged APK.
            partial.delete()
            if (outcome !is ApkResult.Verified) verified.delete()
        }
        outcome
    }

    override suspend fun verifyDownloaded(file: File, update: AppUpdate): ApkResult =
        withContext(Dispatchers.IO) {
            val result = try {
                verify(file, update)
            } catch (_: IOException) {
                ApkResult.Failed(VERIFY_FAILED)
            }
            if (result !is ApkResult.Verified) {
                // A rejected file is not kept in app storage.
                file.delete()
            }
            result
        }

    override suspend fun clearDownloads() = withContext(Dispatchers.IO) {
        // listFiles returns null when the directory does not exist, so there is nothing to delete.
        // Only direct entries are removed.
        updatesDir.listFiles()?.forEach { it.delete() }
        Unit
    }

    override fun canRequestPackageInstalls(): Boolean = packageInfo.canRequestPackageInstalls()

    override fun installPermissionSettingsIntent(): Intent = packageInfo.installPermissionSettingsIntent()

    override fun installerIntent(apk: File): Intent = packageInfo.installerIntent(apk)

    /**
     * Streams the APK to [partial], refusing links that [downloadPolicy]
     * rejects and stopping as soon as more bytes arrive than [update]'s
     * advertised size (or [MAX_APK_BYTES] without one).
     */
    private suspend fun download(
        update: AppUpdate,
        partial: File,
        onProgress: (Int?) -> Unit,
    ): ApkResult {
        // A URL that does not parse as HTTP(S) is reported the same way as one the policy rejects.
        val url = update.apkUrl.toHttpUrlOrNull() ?: return ApkResult.Failed(INSECURE_LINK)
        when (val opened = downloadPolicy.open(downloadClient, url)) {
            ApkDownloadPolicy.Opened.Rejected -> return ApkResult.Failed(INSECURE_LINK)
            ApkDownloadPolicy.Opened.Failed -> return ApkResult.Failed(DOWNLOAD_FAILED)
            is ApkDownloadPolicy.Opened.Ok -> opened.response.use { response ->
                val body = response.body ?: return ApkResult.Failed(DOWNLOAD_FAILED)
                // Without an advertised size the cap is 300 MiB, which is 314,572,800 bytes.
                val budget = update.apkSize ?: MAX_APK_BYTES
                // Progress is reported as a percentage only when a total
                // size is known (advertised, or a positive content length).
                val knownTotal = update.apkSize ?: body.contentLength().takeIf { it > 0 }
                // Null tells the caller that progress is indeterminate; 0 starts a percentage
                // display.
                onProgress(if (knownTotal == null) null else 0)

                body.byteStream().use { input ->
                    partial.outputStream().use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        var written = 0L
                        // -1 makes the first chunk report even when it rounds to 0.
                        var lastPercent = -1
                        while (true) {
                            // Honor cancellation mid-stream.
                            coroutineContext.ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            written += read
                            // The budget is checked before writing, so the partial file never
                            // holds more than budget bytes. With a budget of 10 MiB, the chunk
                            // that pushes the running total past 10 MiB is dropped and the
                            // download fails.
                            if (written > budget) {
                                return ApkResult.Failed(
                                    "The downloaded update failed verification and was deleted. Please try again.",
                                )
                            }
                            output.write(buffer, 0, read)
                            if (knownTotal != null) {
                                // For example, 32 MiB written of 64 MiB gives 50. The clamp covers
                                // a body longer than its content length, which would otherwise
                                // report over 100.
                                val percent = (written * 100 / knownTotal).toInt().coerceIn(0, 100)
                                // Only changed values are passed on, so onProgress runs at most
                                // once per percent, not once per 64 KiB chunk.
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    onProgress(percent)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Verified here only means the stream ended within budget. The caller still runs verify on
        // the file.
        return ApkResult.Verified(partial)
    }

    /**
     * Integrity + identity checks; returns [ApkResult.Verified] or
     * [ApkResult.Failed]. Deleting a rejected file is left to the callers.
     */
    private fun verify(file: File, update: AppUpdate): ApkResult {
        // Fails for a missing path or a directory.
        if (!file.isFile) return ApkResult.Failed(VERIFY_FAILED)
        // A declared size must match exactly. Without one only this check
        // is skipped; the digest and identity checks below still apply.
        update.apkSize?.let { declared ->
            if (file.length() != declared) return ApkResult.Failed(VERIFY_FAILED)
        }

        // The digest needs a well-formed expectation; any other shape
        // fails closed.
        val declaredSha = update.apkSha256.lowercase()
        // Lowercasing first means uppercase hex from the metadata is accepted. It then matches the
        // lowercase output of sha256Hex.
        if (!SHA256_REGEX.matches(declaredSha)) return ApkResult.Failed(VERIFY_FAILED)

        val actualSha = sha256Hex(file)
        // Both sides are lowercase hex of equal length, so a byte comparison is the same as a
        // string comparison. isEqual also checks every byte instead of stopping at the first
        // difference.
        if (!MessageDigest.isEqual(actualSha.toByteArray(), declaredSha.toByteArray())) {
            return ApkResult.Failed(VERIFY_FAILED)
        }

        val archive = packageInfo.readArchive(file)
            ?: return ApkResult.Failed(NOT_AN_UPDATE)
        if (archive.packageName != packageInfo.packageName) {
            return ApkResult.Failed(NOT_AN_UPDATE)
        }
        // The downloaded manifest must name exactly the version that was
        // offered to the user.
        if (archive.versionName != update.latestVersion) {
            return ApkResult.Failed(NOT_AN_UPDATE)
        }
        // PackageInstaller would reject equal/lower versionCodes anyway
        // (INSTALL_FAILED_VERSION_DOWNGRADE); saying so explicitly explains
        // "update opened but nothing happened".
        if (archive.versionCode <= packageInfo.installedVersionCode) {
            return ApkResult.Failed(NOT_NEWER)
        }
        return ApkResult.Verified(file)
    }

    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two hex digits, for example -1 becomes "ff", so 32 digest bytes give
        // the 64 characters SHA256_REGEX expects.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private companion object {
        /** Download ceiling when no size is advertised. */
        const val MAX_APK_BYTES = 300L * 1024 * 1024
        const val BUFFER_SIZE = 64 * 1024
        // Lowercase hex SHA-256.
        val SHA256_REGEX = Regex("^[0-9a-f]{64}$")
        const val PARTIAL_FILE_NAME = "download.part"
        const val INSECURE_LINK = "The update link is not secure, so it was not downloaded."
        const val DOWNLOAD_FAILED = "The update could not be downloaded. Please try again."
        const val VERIFY_FAILED =
            "The downloaded update failed verification and was deleted. Please try again."
        const val NOT_AN_UPDATE =
            "The downloaded file is not a valid Hawk Wallet update and was deleted."
        const val NOT_NEWER =
            "The downloaded update is not newer than the installed app and was deleted."
    }
}
