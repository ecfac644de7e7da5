package com.example.hawk_wallet.ui.screens.home

import com.example.hawk_wallet.ui.model.SummaryStat
import com.example.hawk_wallet.ui.model.TransactionStatus
import com.example.hawk_wallet.ui.model.TransactionType
import com.example.hawk_wallet.ui.model.TransactionUi

/**
 * Sample Home content so the Home layout can be inspected in Android Studio
 * `@Preview` without a backend.
 */
fun previewHomeContent(): HomeContent = HomeContent(
    userName = "Lucky",
    availableBalance = "₹165.00",
    pendingBalance = "₹100.00",
    summaryStats = listOf(
        SummaryStat(title = "Total Earnings", value = "₹0.00"),
        SummaryStat(title = "Active Orders", value = "1"),
        SummaryStat(title = "Pending Payouts", value = "₹100.00"),
    ),
    depositThisMonth = "₹255.00",
    withdrawalThisMonth = "₹0.00",
    recentTransactions = listOf(
        TransactionUi(
            id = "preview_1",
            type = TransactionType.PAYOUT,
            title = "Payout",
            dateTime = "25 Sep 2026, 10:24 AM",
            amount = "₹100.00",
            isCredit = true,
            status = TransactionStatus.PENDING,
        ),
        TransactionUi(
            id = "preview_2",
            type = TransactionType.ORDER_PAYMENT,
            title = "Order Payment",
            dateTime = "25 Sep 2026, 9:10 AM",
            amount = "₹255.00",
            isCredit = false,
            status = TransactionStatus.SUCCESS,
        ),
    ),
)
