/*
 * Three non-null strings describing a payout destination, which every AdminPayoutUiModel must
 * hold.
 */
package com.example.hawk_wallet.ui.model

data class OrderPayoutMethodUiModel(
    val providerCode: String,
    val providerName: String,
    val upiId: String,
)
