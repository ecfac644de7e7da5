package com.example.hawk_wallet.ui.screens.admin

/**
 * What a successful creation shows back to the admin, built from the
 * server's AdminOfferDto.
 */
data class CreatedOfferUiModel(
    val id: Long,
    val orderAmount: String,
    val incomeRate: String,
    val incomeAmount: String,
    val payoutTarget: String,
    val quantityAvailable: Int?,
    val isActive: Boolean,
    val payInUpiId: String,
)
