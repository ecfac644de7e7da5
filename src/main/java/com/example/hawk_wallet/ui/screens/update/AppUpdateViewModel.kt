package com.example.hawk_wallet.ui.screens.update

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.remote.AppCompatibility
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.ApkResult
import com.example.hawk_wallet.data.repository.AppUpdate
import com.example.hawk_wallet.data.repository.AppUpdateSource
import com.example.hawk_wallet.data.repository.UpdateCheckResult
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the in-app update gate. Checks the manifest on startup, on resume and after an installer
 * returns; when a newer version is available the app is held behind [UpdateGate.FORCED]. The flow
 * is a state machine — no navigation:
 *
 *   checkForUpdate → startUpdate → downloadApk → requestInstall → verifyDownloaded → LaunchInstaller
 *     → (return to app) checkForUpdate
 */
class AppUpdateViewModel(private val repository: AppUpdateSource) : ViewModel() {

    companion object {
        const val SLOW_CHECK =
            "Could not reach the update server. Check your connection and try again."

        /** Time after which a startup check still in [UpdateGate.CHECKING] is treated as failed. */
        const val STARTUP_CHECK_TIMEOUT_MS = 8_000L
    }

    /** One-off side effects for the gate; emitted on a channel so they are not replayed. */
    sealed interface Event {
        data class LaunchInstaller(val apk: File) : Event
        data object OpenInstallPermissionSettings : Event
    }

    private val _uiState = MutableStateFlow(AppUpdateUiState(installedVersion = repository.getInstalledVersionName()))
    val uiState: StateFlow<AppUpdateUiState> = _uiState.asStateFlow()

    /**
     * Events are buffered while nothing collects, and each is received by only one collector.
     */
    private val _events = Channel<Event>(Channel.BUFFERED)
    val events: Flow<Event> = _events.receiveAsFlow()

    private var checkJob: Job? = null
    private var downloadJob: Job? = null

    init {
        // Drop any APKs cached by earlier runs.
        viewModelScope.launch { repository.clearDownloads() }
        check()
        // Bound the startup check so a stalled check resolves to a retryable CHECK_FAILED
        // instead of staying in CHECKING.
        viewModelScope.launch {
            delay(STARTUP_CHECK_TIMEOUT_MS)
            // Only a check still in CHECKING is failed; a resolved or forced gate is left alone.
            // The stalled job is not cancelled, and a late result still goes through applyCheck.
            _uiState.update {
                if (it.gate == UpdateGate.CHECKING) it.copy(
                    gate = UpdateGate.CHECK_FAILED,
                    checkError = SLOW_CHECK,
                ) else it
            }
        }
        // An update is reported as required: force the gate and re-check immediately.
        viewModelScope.launch {
            // Every report forces the gate before re-checking, so the gate is forced even when
            // check() is skipped. A later UpToDate result can still reopen it.
            AppCompatibility.updateRequired.collect {
                _uiState.update { it.copy(gate = UpdateGate.FORCED) }
                check()
            }
        }
    }

    /** Re-check the manifest (call when the activity returns to the foreground). */
    fun onForeground() = check()

    fun retryCheck() = check()

    /** Fail open: only for [UpdateGate.CHECK_FAILED], never to dodge a forced update. */
    fun continueWithoutCheck() {
        _uiState.update {
            // Any other gate, FORCED included, is returned unchanged.
            if (it.gate == UpdateGate.CHECK_FAILED) it.copy(gate = UpdateGate.OPEN) else it
        }
    }

    private fun check() {
        // Skipped while a check is still running or the state is busy. A skipped call changes
        // nothing, so a gate forced just before it stays forced.
        if (checkJob?.isActive == true || _uiState.value.isBusy) return
        // Set before launching so that startUpdate refuses to start while the manifest is being
        // checked.
        _uiState.update { it.copy(isChecking = true) }
        checkJob = viewModelScope.launch {
            when (val result = repository.checkForUpdate()) {
                is ApiResult.Success -> applyCheck(result.data, repository.getInstalledVersionName())
                is ApiResult.Error -> _uiState.update {
                    when (it.gate) {
                        // A check that has not yet resolved the gate fails closed.
                        UpdateGate.CHECKING, UpdateGate.CHECK_FAILED -> it.copy(
                            gate = UpdateGate.CHECK_FAILED,
                            checkError = result.message,
                            isChecking = false,
                        )
                        // An already-forced gate stays forced; just stop the spinner.
                        UpdateGate.FORCED -> it.copy(checkError = result.message, isChecking = false)
                        // A failed re-check never closes an app that is already open.
                        UpdateGate.OPEN -> it.copy(isChecking = false)
                    }
                }
            }
        }
    }

    private fun applyCheck(result: UpdateCheckResult, installed: String) {
        _uiState.update {
            when (result) {
                // Up to date: the gate opens, any stale update state is cleared.
                UpdateCheckResult.UpToDate -> it.copy(
                    gate = UpdateGate.OPEN,
                    installedVersion = installed,
                    update = null,
                    download = UpdateDownloadState.Idle,
                    needsInstallPermission = false,
                    checkError = null,
                    isChecking = false,
                )
                // A required build is not available: stay forced and allow retry.
                UpdateCheckResult.RequiredButUnavailable -> it.copy(
                    gate = UpdateGate.FORCED,
                    installedVersion = installed,
                    update = null,
                    checkError = "An update is required but is not available yet. Please try again later.",
                    isChecking = false,
                )
                is UpdateCheckResult.Available -> {
                    // Keep any in-flight / verified APK that still matches this exact update;
                    // otherwise reset so a new (possibly different) APK is never conflated.
                    val sameUpdate = it.update?.apkSha256 == result.update.apkSha256
                    // The update is replaced even when the hash matches; only the download state
                    // is carried over.
                    it.copy(
                        gate = UpdateGate.FORCED,
                        installedVersion = installed,
                        update = result.update,
                        download = if (sameUpdate) it.download else UpdateDownloadState.Idle,
                        checkError = null,
                        isChecking = false,
                    )
                }
            }
        }
    }

    fun startUpdate() {
        val state = _uiState.value
        val update = state.update ?: return
        // A busy state means a check is running, and the download waits for its result.
        if (state.isChecking || state.isBusy) return

        // A previously verified APK is reused; otherwise download and verify.
        (state.download as? UpdateDownloadState.Ready)?.let { requestInstall(it.file, update); return }

        downloadJob = viewModelScope.launch {
            // Downloading(null) shows a download with no progress reported yet.
            _uiState.update { it.copy(download = UpdateDownloadState.Downloading(null)) }
            // The progress callback only updates a Downloading state. A tick arriving after Ready
            // or Failed leaves that state as it is.
            when (val result = repository.downloadApk(update) { percent ->
                // Only meaningful while actually downloading; a late tick after verification is ignored.
                _uiState.update { s -> if (s.download is UpdateDownloadState.Downloading) s.copy(download = UpdateDownloadState.Downloading(percent)) else s }
            }) {
                is ApkResult.Verified -> {
                    // Ready is stored before requestInstall, so if install permission is missing,
                    // onInstallPermissionSettingsClosed can still find this file.
                    _uiState.update { it.copy(download = UpdateDownloadState.Ready(result.file)) }
                    requestInstall(result.file, update)
                }
                is ApkResult.Failed -> _uiState.update { it.copy(download = UpdateDownloadState.Failed(result.message)) }
            }
        }
    }

    private fun requestInstall(file: File, update: AppUpdate) {
        if (!repository.canRequestPackageInstalls()) {
            // Show the "allow from this source" prompt; re-validation resumes on return.
            _uiState.update { it.copy(needsInstallPermission = true) }
            // The download state is left unchanged, so a Ready file stays available for when
            // permission is granted.
            return
        }
        viewModelScope.launch {
            // Re-validate the cached file against the update immediately before installing.
            _uiState.update { it.copy(download = UpdateDownloadState.Verifying, needsInstallPermission = false) }
            when (val check = repository.verifyDownloaded(file, update)) {
                is ApkResult.Verified -> {
                    _uiState.update { it.copy(download = UpdateDownloadState.Ready(check.file)) }
                    // The file returned by verifyDownloaded is launched, not the one passed in.
                    // trySend never suspends; it fails instead if the buffer is full.
                    _events.trySend(Event.LaunchInstaller(check.file))
                }
                is ApkResult.Failed -> _uiState.update { it.copy(download = UpdateDownloadState.Failed(check.message)) }
            }
        }
    }

    fun openInstallPermissionSettings() {
        _events.trySend(Event.OpenInstallPermissionSettings)
    }

    /** Re-checks install permission after the settings screen returns. */
    fun onInstallPermissionSettingsClosed() {
        // While permission is still denied, needsInstallPermission stays true.
        if (!repository.canRequestPackageInstalls()) return
        val state = _uiState.value
        val ready = state.download as? UpdateDownloadState.Ready
        val update = state.update
        when {
            // Only a Ready file resumes the install. Any other state just clears the prompt.
            ready != null && update != null -> requestInstall(ready.file, update)
            else -> _uiState.update { it.copy(needsInstallPermission = false) }
        }
    }

    /** Call when the installer returns — re-check the manifest to confirm the update applied. */
    fun onInstallerClosed() = check()

    /** Intent that opens the installer for [apk]. */
    fun installerIntent(apk: File): Intent = repository.installerIntent(apk)

    /** Intent to manage install permission. */
    fun installPermissionSettingsIntent(): Intent = repository.installPermissionSettingsIntent()
}
