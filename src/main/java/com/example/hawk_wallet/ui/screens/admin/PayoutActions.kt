package com.example.hawk_wallet.ui.screens.admin

/** Callbacks for opening, editing and submitting the payout dialogs. */
internal class PayoutActions(
    val onOpenCreate: () -> Unit = {},
    val onOpenMarkPaid: (Long) -> Unit = {},
    val onOpenCancel: (Long) -> Unit = {},
    val onOpenQr: (Long) -> Unit = {},
    val onDismiss: () -> Unit = {},
    val onAmountChange: (String) -> Unit = {},
    val onUtrChange: (String) -> Unit = {},
    val onReasonChange: (String) -> Unit = {},
    val onCreate: () -> Unit = {},
    val onMarkPaid: () -> Unit = {},
    val onCancel: () -> Unit = {},
)
