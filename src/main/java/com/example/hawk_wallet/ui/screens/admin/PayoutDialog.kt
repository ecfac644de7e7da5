/*
 * Models which payout dialog is shown; every variant except Create carries the target payout's id.
 */
package com.example.hawk_wallet.ui.screens.admin

/** A payout dialog to show. */
sealed interface PayoutDialog {
    data object Create : PayoutDialog
    data class MarkPaid(val payoutId: Long) : PayoutDialog
    data class Cancel(val payoutId: Long) : PayoutDialog
    data class Qr(val payoutId: Long) : PayoutDialog
}
