/*
 * Turns order, pay-in and payout statuses into coloured pill labels. Each public chip maps its
 * status to a background and text colour pair, then hands the status label to the shared private
 * Pill, so all three look alike and differ only in colour. Each mapping is a when with no else
 * branch, so a new status value needs its own branch here. A preview shows a sample of the chips.
 */
package com.example.hawk_wallet.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayInStatus
import com.example.hawk_wallet.ui.model.PayoutStatus
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkAmberDark
import com.example.hawk_wallet.ui.theme.hawkAmberSoft
import com.example.hawk_wallet.ui.theme.hawkCoral
import com.example.hawk_wallet.ui.theme.hawkCoralSoft
import com.example.hawk_wallet.ui.theme.hawkEmerald
import com.example.hawk_wallet.ui.theme.hawkEmeraldSoft
import com.example.hawk_wallet.ui.theme.hawkIndigo
import com.example.hawk_wallet.ui.theme.hawkVioletBlue

/** Status pills in the Hawk palette. */
@Composable
fun OrderStatusChip(status: OrderStatus, modifier: Modifier = Modifier) {
    // The pair splits into background (bg) and text colour (fg). Waiting states get amber, done
    // states emerald, and ended or unknown states a neutral grey.
    val (bg, fg) = when (status) {
        OrderStatus.PAYMENT_REQUIRED,
        OrderStatus.PAYMENT_UNDER_REVIEW -> hawkAmberSoft to hawkAmberDark
        // Indigo at 0.10 alpha over the surface gives a faint tint of the same hue as the solid
        // indigo text. The payout tint below uses 0.12.
        OrderStatus.ACTIVE -> hawkIndigo.copy(alpha = 0.10f) to hawkIndigo
        OrderStatus.PAYOUT_IN_PROGRESS -> hawkVioletBlue.copy(alpha = 0.12f) to hawkVioletBlue
        OrderStatus.COMPLETED -> hawkEmeraldSoft to hawkEmerald
        // These share the theme's surfaceVariant pair, so they follow the active colour scheme
        // rather than fixed palette colours.
        OrderStatus.EXPIRED,
        OrderStatus.CANCELLED,
        OrderStatus.UNKNOWN -> MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The visible text is the model's label, not the enum name.
    Pill(status.label, bg, fg, modifier)
}

@Composable
fun PayInStatusChip(status: PayInStatus, modifier: Modifier = Modifier) {
    // Unlike orders, a pay-in can be rejected, which gets the coral pair.
    val (bg, fg) = when (status) {
        PayInStatus.UNDER_REVIEW -> hawkAmberSoft to hawkAmberDark
        PayInStatus.CONFIRMED -> hawkEmeraldSoft to hawkEmerald
        PayInStatus.REJECTED -> hawkCoralSoft to hawkCoral
        PayInStatus.UNKNOWN -> MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurfaceVariant
    }
    Pill(status.label, bg, fg, modifier)
}

@Composable
fun PayoutStatusChip(status: PayoutStatus, modifier: Modifier = Modifier) {
    val (bg, fg) = when (status) {
        PayoutStatus.PENDING -> hawkAmberSoft to hawkAmberDark
        PayoutStatus.PAID -> hawkEmeraldSoft to hawkEmerald
        PayoutStatus.FAILED -> hawkCoralSoft to hawkCoral
        // A cancelled payout shows as neutral, like unknown. Only FAILED is coral.
        PayoutStatus.CANCELLED,
        PayoutStatus.UNKNOWN -> MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurfaceVariant
    }
    Pill(status.label, bg, fg, modifier)
}

@Composable
private fun Pill(text: String, container: Color, content: Color, modifier: Modifier) {
    // RoundedCornerShape(50) sets each corner to 50 percent, so the ends are fully round at any
    // height. The background comes before padding, so the colour also fills the 10 by 4 dp inset.
    Row(
        modifier = modifier
            .background(container, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = text,
            color = content,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun OrderStatusChipPreview() {
    Hawk_WalletTheme {
        // The 8 dp spacing keeps each pill separate in the preview.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OrderStatusChip(OrderStatus.PAYMENT_REQUIRED)
            OrderStatusChip(OrderStatus.ACTIVE)
            OrderStatusChip(OrderStatus.PAYOUT_IN_PROGRESS)
            OrderStatusChip(OrderStatus.COMPLETED)
            OrderStatusChip(OrderStatus.EXPIRED)
            PayInStatusChip(PayInStatus.UNDER_REVIEW)
            PayoutStatusChip(PayoutStatus.PAID)
        }
    }
}
