/*
 * Lays out the hard-update gate as a centred column in which the icon, heading and explanation
 * always show, and the lower part depends on whether an update has been found. With no update yet,
 * it shows any check error and a retry button that is disabled while a check runs. Once an update
 * exists, it shows version details, progress, and a button whose label, enabled flag and handler
 * come from primaryAction.
 */
package com.example.hawk_wallet.ui.screens.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner

/** Hard-update gate content: details + progress + the primary action, or a retry. */
@Composable
internal fun ForceUpdateScreenContent(
    state: AppUpdateUiState,
    onRetryCheck: () -> Unit,
    onUpdate: () -> Unit,
    onAllowInstalls: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        UpdateIcon()
        Spacer(Modifier.height(16.dp))
        Text(
            "Update required",
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "A new version of Nimbus Wallet is available. Update to continue using the app.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(20.dp))

        // Read once into a local so the else branch can pass it to UpdateDetails as non-null.
        val update = state.update
        if (update == null) {
            if (state.checkError != null) {
                AuthErrorBanner(state.checkError)
                Spacer(Modifier.height(16.dp))
            }
            // While isChecking is set, the button shows the checking label and is disabled, so
            // retries can't be stacked; otherwise it calls onRetryCheck.
            PrimaryButton(
                label = if (state.isChecking) "Checking…" else "Try again",
                enabled = !state.isChecking,
                onClick = onRetryCheck,
            )
        } else {
            UpdateDetails(installedVersion = state.installedVersion, update = update)
            Spacer(Modifier.height(20.dp))
            UpdateProgress(state)
            // The action is recomputed from state on every recomposition, so the button follows
            // download and permission changes without holding state of its own.
            val action = primaryAction(state, onUpdate, onAllowInstalls)
            PrimaryButton(label = action.label, enabled = action.enabled, onClick = action.onClick)
        }
    }
}
