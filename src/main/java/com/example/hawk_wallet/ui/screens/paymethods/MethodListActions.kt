package com.example.hawk_wallet.ui.screens.paymethods

/** Callbacks shared by the BUY and SELL method lists. */
class MethodListActions(
    val onAdd: () -> Unit = {},
    val onRetry: () -> Unit = {},
    val onMakeDefault: (Long) -> Unit,
    val onDeactivate: (Long) -> Unit,
)
