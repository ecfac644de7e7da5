package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun AdminPayoutDetailScreenPreview() {
    // The default preview row is copied with a payee UPI id and an admin name filled in. The
    // callbacks do nothing.
    AdminPayoutDetailContent(
        state = AdminPayoutDetailUiState(
            row = previewPayoutRow().copy(upiId = "payee@ybl", adminName = "Admin One"),
        ),
        onBack = {},
        onAssignToMe = {},
        onAssign = {},
        onOpenUser = {},
        onSaveNote = {},
        onEdit = {},
        onApprove = {},
        onReject = {},
    )
}
