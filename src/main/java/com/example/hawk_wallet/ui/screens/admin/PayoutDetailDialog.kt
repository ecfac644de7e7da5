/*
 * Names three payout dialogs: marking paid, cancelling, and showing a QR code.
 */
package com.example.hawk_wallet.ui.screens.admin

enum class PayoutDetailDialog {
    MARK_PAID,
    CANCEL,
    QR,
}
