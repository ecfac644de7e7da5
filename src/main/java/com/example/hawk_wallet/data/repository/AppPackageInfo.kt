package com.example.hawk_wallet.data.repository

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import java.io.File

/**
 * The owner of this install's own identity: its package name and version.
 *
 * It also reads an archived package (a downloaded APK) and builds the intents that hand such a
 * file to the system installer.
 */
class AppPackageInfo(private val context: Context) {

    val packageName: String
        get() = context.packageName

    /** `versionName`; empty when the platform reports none. */
    val installedVersionName: String
        get() = installedPackage().versionName.orEmpty()

    /**
     * `versionCode` as a single comparable number, as combined by
     * [PackageInfoCompat.getLongVersionCode].
     */
    val installedVersionCode: Long
        get() = PackageInfoCompat.getLongVersionCode(installedPackage())

    /** What a downloaded APK file is actually inside, before anything is handed to the installer. */
    fun readArchive(file: File): ArchiveInfo? {
        // This is null when the platform cannot read the file as a package.
        val info = getArchiveInfo(file) ?: return null
        return ArchiveInfo(
            packageName = info.packageName,
            versionName = info.versionName,
            versionCode = PackageInfoCompat.getLongVersionCode(info),
        )
    }

    /** Whether this app may request package installs; always true before O. */
    fun canRequestPackageInstalls(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later this reflects the user's per-app grant, which can change between
            // calls.
            context.packageManager.canRequestPackageInstalls()
        } else {
            true
        }

    /**
     * The per-app "install unknown apps" grant screen. Only meaningful to send the user to when
     * [canRequestPackageInstalls] returned false.
     */
    fun installPermissionSettingsIntent(): Intent =
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))

    /**
     * The VIEW intent that opens the system installer on [apk], with read access granted through
     * the app's APK file provider.
     */
    fun installerIntent(apk: File): Intent {
        // The authority must match the provider declared for the app, e.g.
        // `com.example.hawk_wallet` gives `com.example.hawk_wallet.apkprovider`. getUriForFile
        // throws IllegalArgumentException for a file outside that provider's configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + APK_PROVIDER_SUFFIX, apk)
        // The read grant lets the installer open the content URI without the file itself being
        // readable by other apps.
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, APK_MIME_TYPE)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * Flags of 0 request no optional fields, only the basics such as versionName and versionCode.
     * TIRAMISU and later take a PackageInfoFlags overload, and the int form is deprecated there.
     */
    private fun installedPackage(): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0),
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }

    /**
     * This uses the same API split as installedPackage. The file is read by path, so it must be
     * readable by this app.
     */
    private fun getArchiveInfo(file: File): PackageInfo? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageArchiveInfo(
                file.path,
                PackageManager.PackageInfoFlags.of(0),
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageArchiveInfo(file.path, 0)
        }

    /** The identity a downloaded APK claims, as far as the platform will read it from the archive. */
    data class ArchiveInfo(
        val packageName: String,
        val versionName: String?,
        val versionCode: Long,
    )

    companion object {
        const val APK_MIME_TYPE = "application/vnd.android.package-archive"

        /** The suffix the file-provider authority is built from: `<packageName>.apkprovider`. */
        const val APK_PROVIDER_SUFFIX = ".apkprovider"
    }
}
