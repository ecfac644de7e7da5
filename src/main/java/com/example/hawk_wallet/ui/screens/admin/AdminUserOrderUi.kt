package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.ui.model.OrderStatus

/** One order row on the admin user detail screen. */
data class AdminUserOrderUi(
    val id: Long,
    val reference: String,
    val status: OrderStatus,
    val orderAmount: String,
    val incomeAmount: String,
    val payoutTarget: String,
    val claimedAt: String
)
