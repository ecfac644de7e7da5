/*
 * Holds everything the update gate renders; isBusy is true only while the download is Downloading
 * or Verifying.
 */
package com.example.hawk_wallet.ui.screens.update

import com.example.hawk_wallet.data.repository.AppUpdate

/** UI state for the update gate. */
data class AppUpdateUiState(
    val gate: UpdateGate = UpdateGate.CHECKING,
    val installedVersion: String = "",
    val update: AppUpdate? = null,
    val download: UpdateDownloadState = UpdateDownloadState.Idle,
    val needsInstallPermission: Boolean = false,
    val checkError: String? = null,
    val isChecking: Boolean = false,
) {
    /**
     * Every other download state, including Idle, reads as not busy.
     */
    val isBusy: Boolean
        get() = download is UpdateDownloadState.Downloading || download is UpdateDownloadState.Verifying
}
