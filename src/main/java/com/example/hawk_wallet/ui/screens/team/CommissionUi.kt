/*
 * Holds one commission record ready for display, with its amounts, rate and timestamp kept as
 * strings.
 */
package com.example.hawk_wallet.ui.screens.team

data class CommissionUi(
    val id: Long,
    val amount: String,
    val level: Int,
    val rate: String,
    val baseAmount: String,
    val sourceName: String,
    val sourceMobileMasked: String,
    val payInId: Long,
    val orderReference: String,
    val createdAt: String,
)
