package com.example.hawk_wallet.data.repository

import android.content.Intent
import java.io.File

/**
 * The app-update data surface: checking for, downloading, verifying and
 * installing application updates.
 */
interface AppUpdateSource {
    /** The running build's `versionName` — also the comparison baseline. */
    fun getInstalledVersionName(): String

    /**
     * Fetch and resolve the manifest, returning the resolved [UpdateCheckResult]
     * wrapped in an [ApiResult].
     */
    suspend fun checkForUpdate(): ApiResult<UpdateCheckResult>

    /**
     * Download [update]'s APK, reporting a 0–100 percent via [onProgress] as it
     * streams, or null while the size is unknown.
     */
    suspend fun downloadApk(update: AppUpdate, onProgress: (Int?) -> Unit): ApkResult

    /** Verify the downloaded APK's SHA-256 against the manifest's `apk_sha256`. */
    suspend fun verifyDownloaded(file: File, update: AppUpdate): ApkResult

    /** `true` if this app may launch installs (`canRequestPackageInstalls`). */
    fun canRequestPackageInstalls(): Boolean

    /** The "install unknown apps" settings [Intent] for this app, to grant install permission. */
    fun installPermissionSettingsIntent(): Intent

    /** The install [Intent] for a verified [apk]. */
    fun installerIntent(apk: File): Intent

    /** Remove any prior cached APK. */
    suspend fun clearDownloads()
}
