/*
 * Bridges the update view model's one-shot events to system activities: a single effect collects
 * the event stream and hands each event's intent to the matching launcher. If no activity can
 * handle the intent, the event is dropped.
 */
package com.example.hawk_wallet.ui.screens.update

import android.content.ActivityNotFoundException
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * Sends a one-shot [AppUpdateViewModel.Event] to the system — launching the
 * installer or the install-permission settings screen.
 */
@Composable
internal fun AppUpdateEffects(
    viewModel: AppUpdateViewModel,
    installerLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    settingsLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // Keyed on viewModel, so collection restarts only when a different view model instance is
    // passed; plain recomposition keeps the running collector.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            try {
                when (event) {
                    is AppUpdateViewModel.Event.LaunchInstaller ->
                        installerLauncher.launch(viewModel.installerIntent(event.apk))
                    AppUpdateViewModel.Event.OpenInstallPermissionSettings ->
                        settingsLauncher.launch(viewModel.installPermissionSettingsIntent())
                }
            } catch (_: ActivityNotFoundException) {
                // No handler available on this device; nothing to do.
            }
        }
    }
}
