/*
 * Shows a placeholder screen with a back top bar and a centered notice. The top bar's back button
 * and the notice's action both call the same onBack, so either one leaves the screen the same way.
 */
package com.example.hawk_wallet.ui.screens.usdt

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage

/** Notice behind the home USDT quick action: the feature isn't offered yet. */
@Composable
fun UsdtUnavailableScreen(onBack: () -> Unit) {
    // The Scaffold's inner padding keeps the notice clear of the top bar.
    Scaffold(
        topBar = { HawkBackTopBar(title = "USDT", onBackClick = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        CenteredMessage(
            title = "USDT is not available yet",
            message = "USDT isn't available in your wallet right now. Please check back later.",
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            actionLabel = "Back to Home",
            onAction = onBack,
        )
    }
}
