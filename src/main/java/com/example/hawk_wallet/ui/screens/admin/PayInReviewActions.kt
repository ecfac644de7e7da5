package com.example.hawk_wallet.ui.screens.admin

/** Callbacks for reviewing a pay-in: open the confirm or reject dialog,
 * dismiss it, edit the rejection reason, confirm, reject, and acknowledge a
 * shown message. Every callback defaults to a no-op. */
class PayInReviewActions(
    val onOpenConfirm: () -> Unit = {},
    val onOpenReject: () -> Unit = {},
    val onDismiss: () -> Unit = {},
    val onReasonChange: (String) -> Unit = {},
    val onConfirm: () -> Unit = {},
    val onReject: () -> Unit = {},
    val onMessageShown: () -> Unit = {},
)
