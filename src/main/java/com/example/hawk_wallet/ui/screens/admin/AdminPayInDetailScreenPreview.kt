package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.example.hawk_wallet.ui.model.BuyMethodSummaryUiModel

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun AdminPayInDetailScreenPreview() {
    // Payer name and phone are set to null so this preview shows the row without payer contact
    // details, beside a buy method that carries its own UPI id.
    val row = previewPayIn().copy(
        payerName = null,
        payerPhone = null,
        buyMethod = BuyMethodSummaryUiModel(
            methodId = "GOOGLE_PAY",
            methodName = "Google Pay",
            imageUrl = "",
            upiId = "payer@okaxis",
        ),
        merchantUpiId = "collect@ybl",
    )
    AdminPayInDetailContent(
        state = AdminPayInDetailUiState(row = row),
        onBack = {},
        onAssignToMe = {},
        onAssign = {},
        onOpenUser = {},
        reviewActions = PayInReviewActions(),
    )
}
