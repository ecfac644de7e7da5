/*
 * Builds the light and dark Material 3 color schemes from the Hawk palette. Hawk_WalletTheme picks
 * one of them from the system dark-mode setting unless the caller overrides it.
 */
package com.example.hawk_wallet.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Color roles not set here keep Material's light defaults.
 */
private val LightColors = lightColorScheme(
    primary = HawkIndigo,
    onPrimary = Color.White,
    secondary = HawkVioletBlue,
    onSecondary = Color.White,
    error = HawkCoral,
    errorContainer = HawkCoralSoft,
    background = Color(0xFFF7F7FB),
    surface = Color.White,
    onSurfaceVariant = TextSecondary,
)

/**
 * Only primary, secondary and error are set here; the background, surface and on-colors come from
 * Material's dark defaults.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF8B85FF),
    secondary = HawkVioletBlue,
    error = HawkCoral,
)

/** App theme: Material 3 with the Hawk palette, light or dark after the system setting. */
@Composable
fun Hawk_WalletTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        content = content
    )
}
