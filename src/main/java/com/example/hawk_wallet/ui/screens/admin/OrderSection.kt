/*
 * Emits the order part of an admin payout card straight into the caller's Column: a header with
 * reference and status chip, four labelled amounts from the payout, then a link reporting the
 * order id upward.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.OrderStatusChip
import com.example.hawk_wallet.ui.screens.orders.AmountRow

/** Card body summarising the order behind the payout and its amounts. */
@Composable
fun ColumnScope.OrderSection(payout: AdminPayoutRowUi, onOpenOrder: (Long) -> Unit) {
    run {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // weight(1f) gives the reference only the width left after the chip, so a long
            // reference cannot push the chip out of the row.
            Text(
                text = payout.orderReference,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            OrderStatusChip(payout.orderStatus)
        }

        Spacer(Modifier.height(4.dp))

        AmountRow(label = "Payout Target", amount = payout.payoutTarget)

        AmountRow(label = "Total paid", amount = payout.payoutPaidTotal)

        AmountRow(label = "Committed (pending + paid)", amount = payout.payoutCommittedTotal)

        // Only this row passes emphasize = true, setting it apart from the three amounts above.
        AmountRow(
            label = "Remaining to commit",
            amount = payout.remainingToCommit,
            emphasize = true,
        )

        // The lambda hands payout.orderId to onOpenOrder; what happens next is up to the caller.
        CardLinkRow(text = "Open order", onClick = { onOpenOrder(payout.orderId) })
    }
}
