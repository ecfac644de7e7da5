package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.example.hawk_wallet.ui.model.OrderPayoutMethodUiModel
import com.example.hawk_wallet.ui.screens.orders.PayoutDestination

/** Card body showing where the payout is sent, with a link to its QR code. */
class PayoutDestinationSection(private val payout: AdminPayoutRowUi, private val onOpenQr: () -> Unit) :
    @Composable ColumnScope.() -> Unit {
    /**
     * Maps the admin row onto the order screen's payout model. A null UPI id is passed as empty
     * text rather than null.
     */
    @Composable
    override fun ColumnScope.invoke() {
        PayoutDestination(
            OrderPayoutMethodUiModel(
                methodCode = payout.providerCode,
                displayName = payout.providerName,
                accountMasked = payout.upiId.orEmpty(),
            )
        )
        CardLinkRow(label = "View QR", onClick = onOpenQr)
    }
}
