package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.example.hawk_wallet.ui.model.BuyMethodSummaryUiModel

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun AdminPayInDetailScreenPreview() {
    // The row carries the buy method the member paid from, with its own UPI id, beside the
    // receiving account.
    val row = previewPayIn().copy(
        paidFrom = BuyMethodSummaryUiModel(
            providerCode = "GOOGLE_PAY",
            providerName = "Google Pay",
            label = "",
            upiId = "payer@okaxis",
        ),
        payeeVpa = "collect@ybl",
    )
    AdminPayInDetailContent(
        uiState = AdminPayInDetailUiState(payIn = row),
        onBackClick = {},
        onRefresh = {},
        onOpenOrder = {},
        onOpenUser = {},
        actions = PayInReviewActions(),
    )
}
