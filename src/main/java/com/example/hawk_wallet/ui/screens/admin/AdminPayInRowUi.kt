/*
 * Holds one pay-in as an admin list row, flattening its review data, parent order and submitting
 * member into display strings and statuses.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.ui.model.BuyMethodSummaryUiModel
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayInStatus

/**
 * The defaults let callers omit the payee VPA, paid-from method, rejection reason and reviewer
 * name.
 */
data class AdminPayInRowUi(
    val id: Long,
    val status: PayInStatus,
    val amount: String,
    val utr: String,
    val submittedAt: String,
    val reviewedAt: String?,
    val orderId: Long,
    val orderReference: String,
    val orderStatus: OrderStatus,
    val orderAmount: String,
    val payoutTarget: String,
    val memberId: Long,
    val memberName: String,
    val memberMobileMasked: String,
    val payeeVpa: String? = null,
    val paidFrom: BuyMethodSummaryUiModel? = null,
    val rejectionReason: String = "",
    val reviewedByName: String? = null,
)
