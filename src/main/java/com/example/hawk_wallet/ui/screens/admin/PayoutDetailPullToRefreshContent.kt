/*
 * Lays out the payout detail body as one vertically scrolling column: an optional error banner, a
 * payout summary, then three titled cards for destination, order and user. It only reads the given
 * state and payout and never changes them. Every tap goes to a callback the caller supplies, and
 * the order and user callbacks each take a Long.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.hawkEmerald

/** Scrollable payout details shown inside the pull-to-refresh box. */
@Composable
internal fun BoxScope.PayoutDetailPullToRefreshContent(
    uiState: AdminPayoutDetailUiState,
    payout: AdminPayoutRowUi,
    onOpenQr: () -> Unit,
    onOpenOrder: (Long) -> Unit,
    onOpenUser: (Long) -> Unit,
) {
    // fillMaxSize pins the column to the box's size, so verticalScroll lets taller content scroll
    // inside it instead of overflowing.
    Column(
        modifier =
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The banner appears only when an error is set, and the payout sections below still
        // render, so an error does not hide details already shown.
        uiState.error?.let { err ->
            AuthErrorBanner(message = err, modifier = Modifier.padding(bottom = 12.dp))
        }
        PayoutSummarySection(payout = payout)
        Spacer(modifier = Modifier.height(12.dp))
        // Only this card is given the QR callback, and it is the only card with an explicit accent
        // colour.
        OrderCard(
            title = "DESTINATION · SELL",
            accent = hawkEmerald,
            content = {
                PayoutDestinationSection(payout = payout, onOpenQr = onOpenQr)
            },
        )
        Spacer(modifier = Modifier.height(12.dp))
        // No accent is passed, so this card uses whatever default OrderCard defines.
        OrderCard(
            title = "ORDER",
            content = {
                OrderSection(payout = payout, onOpenOrder = onOpenOrder)
            },
        )
        Spacer(modifier = Modifier.height(12.dp))
        OrderCard(
            title = "USER",
            content = {
                UserSection(payout = payout, onOpenUser = onOpenUser)
            },
        )
        // The trailing 24dp gap is twice the 12dp gap between cards, which leaves extra space
        // after the last card.
        Spacer(modifier = Modifier.height(24.dp))
    }
}
