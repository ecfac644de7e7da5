package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayoutStatus

/**
 * Flattened admin-panel view of a payout row, carrying the parent order and member fields.
 */
data class AdminPayoutRowUi(
    val id: Long,
    val status: PayoutStatus,
    val amount: String,
    val providerCode: String,
    val providerName: String,
    val createdAt: String,
    val paidAt: String?,
    val orderId: Long,
    val orderReference: String,
    val orderStatus: OrderStatus,
    val payoutTarget: String,
    val payoutCommittedTotal: String,
    val payoutPaidTotal: String,
    val remainingToCommit: String,
    val memberId: Long,
    val memberName: String,
    val memberMobileMasked: String,
    val upiId: String? = null,
    val utr: String = "",
    val cancellationReason: String = "",
    val createdByName: String? = null,
    val paidByName: String? = null,
)
