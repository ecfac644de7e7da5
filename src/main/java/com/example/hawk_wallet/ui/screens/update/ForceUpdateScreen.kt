/*
 * Draws the update gate's screens: the forced-update screen and the screen shown when the update
 * check failed. It also holds helpers for the icon, the main button, the version details and the
 * download progress. The forced screen only wraps ForceUpdateScreenContent in a vertical scroll.
 * The pieces below are fed from AppUpdateUiState, whose download field drives both the progress
 * block and the label, enablement and callback chosen by primaryAction.
 */
package com.example.hawk_wallet.ui.screens.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.data.repository.AppUpdate
import com.example.hawk_wallet.ui.components.AuthErrorBanner

/** The forced-update gate: nothing else of the app is reachable while it shows. */
@Composable
fun ForceUpdateScreen(
    state: AppUpdateUiState,
    onUpdate: () -> Unit,
    onOpenInstallSettings: () -> Unit,
    onRetryCheck: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scroll keeps the content reachable when it is taller than the screen.
    Column(modifier.verticalScroll(rememberScrollState())) {
        // The install-settings callback is passed on under the name onAllowInstalls.
        ForceUpdateScreenContent(
            state = state,
            onRetryCheck = onRetryCheck,
            onUpdate = onUpdate,
            onAllowInstalls = onOpenInstallSettings,
        )
    }
}

/** The update check failed: retry it, or continue into the app without it. */
@Composable
fun UpdateCheckFailedScreen(
    state: AppUpdateUiState,
    onRetryCheck: () -> Unit,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(horizontal = 24.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        UpdateIcon()
        Spacer(Modifier.height(16.dp))
        Text(
            "Could not check for updates",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(Modifier.height(16.dp))
        // The banner and its spacer appear only when the state carries an error message.
        state.checkError?.let {
            AuthErrorBanner(it)
            Spacer(Modifier.height(16.dp))
        }
        // While a check runs, the label changes and the button is disabled, so a second retry
        // cannot be started.
        PrimaryButton(
            label = if (state.isChecking) "Checking…" else "Try again",
            enabled = !state.isChecking,
            onClick = onRetryCheck,
        )
        // Continue is disabled during a check as well, so the user cannot leave while a retry is
        // in flight.
        TextButton(onClick = onContinue, enabled = !state.isChecking) { Text("Continue") }
    }
}

@Composable
internal fun UpdateIcon() {
    // Decorative only: with no content description, accessibility services skip it.
    Icon(
        Icons.Outlined.SystemUpdate,
        contentDescription = null,
        modifier = Modifier.size(56.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}

@Composable
internal fun PrimaryButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(16.dp),
    ) { Text(label, fontWeight = FontWeight.SemiBold) }
}

@Composable
internal fun UpdateDetails(installedVersion: String, update: AppUpdate) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        DetailRow("Installed version", installedVersion)
        DetailRow("New version", update.latestVersion)
        // apkSize is divided by 1,048,576 and shown to one decimal. For example, 15728640 gives
        // "15.0 MB". The row is left out when the size is null.
        update.apkSize?.let { DetailRow("Download size", "%.1f MB".format(it / 1_048_576.0)) }
        // The "What's new" heading is drawn only when there is at least one note, each shown as a
        // bullet line.
        if (update.releaseNotes.isNotEmpty()) {
            Text("What's new", fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 8.dp))
            update.releaseNotes.forEach { Text("• $it", style = MaterialTheme.typography.bodyMedium) }
        }
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}

/** The download's progress or failure; nothing while idle or ready. */
@Composable
internal fun UpdateProgress(state: AppUpdateUiState) {
    when (val download = state.download) {
        is UpdateDownloadState.Downloading -> {
            val percent = download.percent
            // A null percent shows an indeterminate bar. Otherwise the bar takes a fraction, so 45
            // becomes 0.45.
            if (percent == null) LinearProgressIndicator(Modifier.fillMaxWidth())
            else LinearProgressIndicator(progress = { percent / 100f }, modifier = Modifier.fillMaxWidth())
            Text(
                if (percent == null) "Downloading…" else "Downloading… $percent%",
                modifier = Modifier.padding(vertical = 8.dp),
            )
        }
        UpdateDownloadState.Verifying -> Text("Verifying the download…", Modifier.padding(bottom = 8.dp))
        is UpdateDownloadState.Failed -> {
            AuthErrorBanner(download.message)
            Spacer(Modifier.height(16.dp))
        }
        else -> Unit
    }
    // The permission hint does not depend on the download state, so it can appear under a progress
    // bar or a failure banner.
    if (state.needsInstallPermission) {
        Text(
            "Allow this app to install updates, then come back to continue.",
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 16.dp),
        )
    }
}

/**
 * Picks the main button's label, enablement and callback. The install-permission case is tested
 * first, so it overrides every download state.
 */
internal fun primaryAction(
    state: AppUpdateUiState,
    onUpdate: () -> Unit,
    onAllowInstalls: () -> Unit,
): UpdateAction = when {
    state.needsInstallPermission -> UpdateAction("Allow installs", true, onAllowInstalls)
    // During download and verification the button is disabled; onUpdate is passed only to fill the
    // field.
    state.download is UpdateDownloadState.Downloading -> UpdateAction("Downloading…", false, onUpdate)
    state.download is UpdateDownloadState.Verifying -> UpdateAction("Verifying…", false, onUpdate)
    // A ready file stays installable even while a check is running.
    state.download is UpdateDownloadState.Ready -> UpdateAction("Install update", true, onUpdate)
    // A failed download, like the idle case below, is blocked while a check runs.
    state.download is UpdateDownloadState.Failed -> UpdateAction("Try again", !state.isChecking, onUpdate)
    else -> UpdateAction("Update now", !state.isChecking, onUpdate)
}
