/*
 * Emits the member's name, the memberMobileMasked value and a View user link straight into the
 * caller's Column.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.example.hawk_wallet.ui.screens.orders.DetailRow

/** Card body showing the member receiving the payout. */
@Composable
fun ColumnScope.UserSection(payout: AdminPayoutRowUi, onOpenUser: (Long) -> Unit) {
    run {
        DetailRow(label = "Name", value = payout.memberName)
        DetailRow(label = "Mobile", value = payout.memberMobileMasked)
        // Clicking reports payout.memberId to onOpenUser; the caller decides where to go.
        CardLinkRow(text = "View user", onClick = { onOpenUser(payout.memberId) })
    }
}
