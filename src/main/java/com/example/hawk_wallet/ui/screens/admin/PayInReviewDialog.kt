/*
 * Two choices for a pay-in review dialog: confirm or reject.
 */
package com.example.hawk_wallet.ui.screens.admin

enum class PayInReviewDialog {
    CONFIRM,
    REJECT,
}
