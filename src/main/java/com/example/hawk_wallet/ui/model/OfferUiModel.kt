/*
 * Immutable offer record whose amounts and rate are strings; only validTo may be null.
 */
package com.example.hawk_wallet.ui.model

data class OfferUiModel(
    val id: Long,
    val orderAmount: String,
    val incomeRate: String,
    val incomeAmount: String,
    val payoutTarget: String,
    val validTo: String?,
)
