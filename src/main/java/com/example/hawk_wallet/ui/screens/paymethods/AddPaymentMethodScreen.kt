/*
 * Shows a screen where the user picks one business provider before continuing, with selection kept
 * in the view model rather than in the composables. The entry composable collects the view model's
 * UI state and passes the chosen provider and a selection callback into stateless content. Tapping
 * a row calls that callback. The new state flows back down as the highlighted row and an enabled
 * Continue button. The stateless split also lets the preview render the content without a view
 * model.
 */
package com.example.hawk_wallet.ui.screens.paymethods

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.model.PaymentProviderOption
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.TextSecondary

// ─────────────────────────────────────────────────────────────
// 1. Entry point
// ─────────────────────────────────────────────────────────────
@Composable
fun AddPaymentMethodScreen(viewModel: PaymentMethodsViewModel,
                           onBackClick: () -> Unit,
                           onContinue: () -> Unit) {
    // collectAsState turns the view model's state stream into Compose state, so each new emission
    // recomposes this screen; only form.provider is read from it.
    val uiState by viewModel.uiState.collectAsState()
    // The selection callback is passed as a method reference to selectProvider, so a tap writes
    // straight into the view model. The Continue and back actions are handed to the caller
    // unchanged.
    AddPaymentMethodContent(
        selected       = uiState.form.provider,
        onSelect       = viewModel::selectProvider,
        onBackClick    = onBackClick,
        onContinue     = onContinue
    )
}

// ─────────────────────────────────────────────────────────────
// 2. Stateless content
// ─────────────────────────────────────────────────────────────
@Composable
internal fun AddPaymentMethodContent(
    selected: PaymentProviderOption?,
    onSelect: (PaymentProviderOption) -> Unit,
    onBackClick: () -> Unit,
    onContinue: () -> Unit
) {
    // Keeping the button in bottomBar pins it below the scrolling list. Passing innerPadding to
    // the list stops its first and last items from sitting under the top bar or the button.
    Scaffold(
        topBar = {
            HawkBackTopBar(
                title = "Add SELL Account",
                onBackClick = onBackClick
            )
        },
        bottomBar = {
            // Continue is only enabled once a provider has been picked
            Button(
                onClick  = onContinue,
                enabled  = selected != null,
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 20.dp, vertical = 16.dp)
                    .height(52.dp),
                shape    = RoundedCornerShape(16.dp)
            ) { Text("Continue") }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        LazyColumn(
            modifier            = Modifier.fillMaxSize().padding(innerPadding),
            contentPadding      = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {

            // ── Subtitle ─────────────────────────────────────
            item {
                // Each header is a separate item, so spacedBy(12.dp) also spaces the subtitle and
                // label. The extra 4.dp bottom padding widens the gap under the subtitle to 16.dp.
                Text(
                    "Choose the SELL channel you want to add.",
                    style = MaterialTheme.typography.bodyMedium.copy(color = TextSecondary),
                    modifier = Modifier.padding(bottom = 4.dp)
                )
            }

            // ── Section label ─────────────────────────────────
            item {
                // The 1.5.sp letter spacing is added on top of the theme's labelSmall style rather
                // than replacing it.
                Text(
                    text  = "SELL CHANNEL",
                    style = MaterialTheme.typography.labelSmall.copy(letterSpacing = 1.5.sp),
                    color = TextSecondary
                )
            }

            // ── Provider options ──────────────────────────────
            val business = PaymentProviderOption.business
            // Keys come from each provider's code, so rows keep their identity when the list
            // recomposes. LazyColumn rejects duplicate keys, so codes in the business list must be
            // unique. A row is highlighted when it equals the selected provider under ==, and a
            // null selection highlights none.
            items(
                items       = business,
                key         = { it.code }
            ) { provider ->
                LongPressDraggableProvider(
                    provider         = provider,
                    isSelected       = selected == provider,
                    isLongPressError = false,
                    onTap            = { onSelect(provider) },
                    onLongPress      = {},
                    onDragStart      = {},
                    onDragEnd        = {},
                    onDragCancel     = {},
                    onDrag           = {}
                )
            }
        }
    }
}

/**
 * A business provider row. A tap selects it; a long press, and a drag that follows it, are
 * reported through their callbacks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun LongPressDraggableProvider(
    provider: PaymentProviderOption,
    isSelected: Boolean,
    isLongPressError: Boolean,
    onTap: () -> Unit,
    onLongPress: () -> Unit,
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    onDrag: (Offset) -> Unit
) {
    // Both gesture handlers are chained on the same row modifier: the pointerInput block listens
    // for long press and drag, while combinedClickable handles taps and long clicks.
    ProviderOptionRow(
        provider = provider,
        selected = isSelected,
        isError  = isLongPressError,
        modifier = Modifier
            .pointerInput(provider) {
                // Drag callbacks fire only after a long press has started the gesture. The start
                // position and the pointer change are dropped, and onDrag receives only the
                // per-event movement delta as an Offset.
                detectDragGesturesAfterLongPress(
                    onDragStart  = { onDragStart() },
                    onDragEnd    = onDragEnd,
                    onDragCancel = onDragCancel,
                    onDrag       = { _, dragAmount -> onDrag(dragAmount) }
                )
            }
            .combinedClickable(onClick = onTap, onLongClick = onLongPress)
    )
}

// ─────────────────────────────────────────────────────────────
// 3. Previews
// ─────────────────────────────────────────────────────────────
@Preview(name = "AddPaymentMethod – Nothing selected", showSystemUi = true)
@Composable
private fun AddPaymentMethodPreview() {
    // The theme wrapper gives the preview the same colour scheme and typography as the running
    // app.
    Hawk_WalletTheme {
        // Passing a null selection shows the initial state, in which no row is highlighted and
        // Continue is disabled.
        AddPaymentMethodContent(
            selected       = null,
            onSelect       = {},
            onBackClick    = {},
            onContinue     = {},
        )
    }
}
