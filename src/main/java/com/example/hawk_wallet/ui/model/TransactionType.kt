/*
 * Maps each transaction kind to the Material icon drawn for it. TransactionUi rows hold one of
 * these as their type.
 */
package com.example.hawk_wallet.ui.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.ui.graphics.vector.ImageVector

enum class TransactionType(val icon: ImageVector) {
    ORDER_PAYMENT(Icons.Filled.ReceiptLong),
    COMMISSION(Icons.Filled.Percent),
    WITHDRAWAL(Icons.Filled.SwapHoriz),
    BONUS(Icons.Filled.CardGiftcard),
    PAYOUT(Icons.Filled.Payments),
    /**
     * OTHER reuses the ReceiptLong icon of ORDER_PAYMENT, so the two kinds look alike.
     */
    OTHER(Icons.Filled.ReceiptLong),
}
