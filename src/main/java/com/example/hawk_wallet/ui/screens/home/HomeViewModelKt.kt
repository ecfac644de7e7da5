@file:JvmName("HomeViewModelKt")

package com.example.hawk_wallet.ui.screens.home

import com.example.hawk_wallet.data.remote.model.HomeData
import com.example.hawk_wallet.data.remote.model.HomeTransactionDto
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.SummaryStat
import com.example.hawk_wallet.ui.model.TransactionStatus
import com.example.hawk_wallet.ui.model.TransactionType
import com.example.hawk_wallet.ui.model.TransactionUi

/** Maps the home API response to the UI model the screen consumes. */
internal fun HomeData.toContent(): HomeContent = HomeContent(
    userName = user.name,
    availableBalance = DisplayFormat.rupees(balance.available),
    pendingBalance = DisplayFormat.rupees(balance.pending),
    summaryStats = listOf(
        SummaryStat("Total Earnings", DisplayFormat.rupees(summary.total_earnings)),
        SummaryStat("Active Orders", summary.active_orders.toString()),
        SummaryStat("Pending Payouts", DisplayFormat.rupees(summary.pending_payouts)),
    ),
    depositThisMonth = DisplayFormat.rupees(deposit_withdrawal.deposit),
    withdrawalThisMonth = DisplayFormat.rupees(deposit_withdrawal.withdrawal),
    recentTransactions = recent_transactions.mapIndexed { index, tx ->
        tx.toTransactionUi(id = "$index-${tx.type}-${tx.reference}-${tx.created_at}")
    },
)

/**
 * Unknown type strings map to OTHER and any other status string maps to PENDING, so new server
 * values never fail the mapping. The caller supplies id. The home list builds it from the row
 * index, type, reference and created_at, so repeated rows still get distinct ids. The home list
 * passes no reference, so its items keep null.
 */
fun HomeTransactionDto.toTransactionUi(id: String, reference: String? = null): TransactionUi =
    TransactionUi(
        id = id,
        type = when (type) {
            "ORDER_PAYMENT" -> TransactionType.ORDER_PAYMENT
            "PAYOUT" -> TransactionType.PAYOUT
            else -> TransactionType.OTHER
        },
        title = title,
        dateTime = DisplayFormat.dateTime(created_at),
        amount = DisplayFormat.rupees(amount),
        isCredit = DisplayFormat.isCredit(amount),
        status = when (status) {
            "SUCCESS" -> TransactionStatus.SUCCESS
            "FAILED" -> TransactionStatus.FAILED
            "CANCELLED" -> TransactionStatus.CANCELLED
            "REJECTED" -> TransactionStatus.REJECTED
            else -> TransactionStatus.PENDING
        },
        reference = reference,
    )
