package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun AdminPayoutDetailScreenPreview() {
    // The default preview row is copied with a payee UPI id and a creator name filled in. The
    // callbacks do nothing.
    AdminPayoutDetailContent(
        uiState = AdminPayoutDetailUiState(
            payout = previewPayoutRow().copy(upiId = "payee@ybl", createdByName = "Admin One"),
        ),
        onBackClick = {},
        onRefresh = {},
        onOpenOrder = {},
        onOpenUser = {},
        onOpenQr = {},
        onOpenMarkPaid = {},
        onOpenCancel = {},
        onMessageShown = {},
    )
}
