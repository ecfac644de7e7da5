/*
 * Converts the admin API's order, payout and pay-in DTOs into UI models, and names the order
 * statuses under which payouts may still be added. The order mapper calls the pay-in and payout
 * mappers for its latest pay-in and its payout list, so one call maps a whole order. Status
 * strings become enums through each enum's fromApi. Snake_case fields are copied one to one. A
 * missing payout method gives a null method and an empty label. A missing payout list gives an
 * empty list.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.remote.model.AdminOrderDto
import com.example.hawk_wallet.data.remote.model.AdminPayInDto
import com.example.hawk_wallet.data.remote.model.AdminPayoutDto
import com.example.hawk_wallet.data.remote.model.BuyMethodSummaryDto
import com.example.hawk_wallet.data.remote.model.OrderPayoutMethodDto
import com.example.hawk_wallet.ui.model.AdminOrderUiModel
import com.example.hawk_wallet.ui.model.AdminPayInUiModel
import com.example.hawk_wallet.ui.model.AdminPayoutUiModel
import com.example.hawk_wallet.ui.model.BuyMethodSummaryUiModel
import com.example.hawk_wallet.ui.model.OrderPayoutMethodUiModel
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayInStatus
import com.example.hawk_wallet.ui.model.PayoutStatus

// Order statuses that can still accept payouts.
internal val PAYABLE_ORDER_STATUSES =
    setOf(OrderStatus.ACTIVE, OrderStatus.PAYOUT_IN_PROGRESS)

// DTO→UI mappers.
fun AdminOrderDto.toUi(): AdminOrderUiModel = AdminOrderUiModel(
    id = id,
    reference = reference,
    status = OrderStatus.fromApi(status),
    memberId = member.id,
    memberName = member.name,
    orderAmount = order_amount,
    incomeRate = income_rate,
    incomeAmount = income_amount,
    payoutTarget = payout_target,
    payoutCommittedTotal = payout_committed_total,
    payoutPaidTotal = payout_paid_total,
    claimedAt = claimed_at,
    expiresAt = expires_at,
    activatedAt = activated_at,
    completedAt = completed_at,
    payInUpiId = pay_in_upi_id,
    payoutMethod = payout_method?.let { method ->
        OrderPayoutMethodUiModel(
            providerCode = method.provider_code,
            providerName = method.provider_name,
            upiId = method.upi_id,
        )
    },
    payoutMethodLabel = payout_method?.label.orEmpty(),
    latestPayIn = latest_pay_in?.toUi(),
    remainingToCommit = remaining_to_commit,
    payouts = payouts.orEmpty().map { it.toUi() },
)

/**
 * Maps one payout. The destination is always built from the payout's own flat provider fields, so
 * it is never null. This differs from the order's payout method, which is null when the order has
 * none.
 */
fun AdminPayoutDto.toUi(): AdminPayoutUiModel = AdminPayoutUiModel(
    id = id,
    amount = amount,
    status = PayoutStatus.fromApi(status),
    utr = utr,
    createdBy = created_by,
    paidBy = paid_by,
    createdAt = created_at,
    paidAt = paid_at,
    destination = OrderPayoutMethodUiModel(
        providerCode = provider_code,
        providerName = provider_name,
        upiId = upi_id,
    ),
    cancellationReason = cancellation_reason,
)

/**
 * Maps one pay-in. Its status string goes through PayInStatus.fromApi. The review fields,
 * reviewedAt and rejectionReason, pass through unchanged, so they keep whatever nulls the backend
 * sends.
 */
fun AdminPayInDto.toUi(): AdminPayInUiModel = AdminPayInUiModel(
    id = id,
    status = PayInStatus.fromApi(status),
    amount = amount,
    utr = utr,
    rejectionReason = rejection_reason,
    submittedAt = submitted_at,
    reviewedAt = reviewed_at,
    paidFrom = buy_method?.let {
        // A missing buy method leaves paidFrom null rather than an empty summary. Unlike the
        // order's payout method, this summary keeps its label inside the model.
        BuyMethodSummaryUiModel(
            providerCode = it.provider_code,
            providerName = it.provider_name,
            label = it.label,
            upiId = it.upi_id,
        )
    },
)
