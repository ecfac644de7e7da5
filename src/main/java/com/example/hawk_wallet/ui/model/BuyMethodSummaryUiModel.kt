/*
 * Four non-null strings describing a paying method; AdminPayInUiModel holds one as its optional
 * paidFrom.
 */
package com.example.hawk_wallet.ui.model

data class BuyMethodSummaryUiModel(
    val providerCode: String,
    val providerName: String,
    val label: String,
    val upiId: String,
)
