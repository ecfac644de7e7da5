package com.example.hawk_wallet.data.repository

import java.io.File

/**
 * Outcome of downloading or re-checking an update APK.
 */
sealed interface ApkResult {
    /** The APK passed every check and may be handed to the installer. */
    data class Verified(val file: File) : ApkResult

    /** The download or a check failed; [message] is shown to the user. */
    data class Failed(val message: String) : ApkResult
}
