/*
 * The download moves from Idle through Downloading and Verifying to Ready, which holds the file,
 * or to Failed, which holds a message for the user.
 */
package com.example.hawk_wallet.ui.screens.update

import java.io.File

/** Progress of the forced update's APK, from download to a verified file. */
sealed interface UpdateDownloadState {
    data object Idle : UpdateDownloadState

    /** [percent] is null until the size is known. */
    data class Downloading(val percent: Int?) : UpdateDownloadState

    data object Verifying : UpdateDownloadState

    data class Ready(val file: File) : UpdateDownloadState

    data class Failed(val message: String) : UpdateDownloadState
}
