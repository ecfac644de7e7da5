package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.example.hawk_wallet.ui.model.OrderPayoutMethodUiModel
import com.example.hawk_wallet.ui.screens.orders.PayoutDestination

/** Card body showing where the payout is sent, with a link to its QR code. */
/**
 * Maps the admin row onto the order screen's payout model. A null UPI id is passed as empty
 * text rather than null.
 */
@Composable
fun ColumnScope.PayoutDestinationSection(payout: AdminPayoutRowUi, onOpenQr: () -> Unit) {
    PayoutDestination(
        OrderPayoutMethodUiModel(
            providerCode = payout.providerCode,
            providerName = payout.providerName,
            upiId = payout.upiId.orEmpty(),
        )
    )
    CardLinkRow(text = "View QR", onClick = onOpenQr)
}
