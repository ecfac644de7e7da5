/*
 * Four admin workload counts, held as plain integers for display.
 */
package com.example.hawk_wallet.ui.screens.admin

data class AdminWorkloadUi(
    val openSupport: Int,
    val pendingPayoutsCreated: Int,
    val payInsReviewed: Int,
    val payoutsPaid: Int,
)
