/*
 * Draws a full-screen splash: the brand mark with its tagline, a 32 dp gap, then a small
 * indeterminate spinner in the theme's primary color, all stacked and centered. A preview renders
 * it inside the app theme.
 */
package com.example.hawk_wallet.ui.screens.splash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.HawkBrandMark
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

@Composable
fun SplashScreen(
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and fillMaxSize is added after it, so the centered
    // arrangement and alignment apply to the whole screen area.
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HawkBrandMark(
            badgeSize = 84.dp,
            tagline = "Secure Today, Smarter Tomorrow.",
        )

        Spacer(modifier = Modifier.height(32.dp))

        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 3.dp,
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun SplashScreenPreview() {
    // The theme wrapper makes the spinner's primary color come from the app palette in the
    // preview.
    Hawk_WalletTheme {
        SplashScreen()
    }
}
