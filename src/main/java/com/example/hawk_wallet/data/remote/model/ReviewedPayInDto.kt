/*
 * Holds a reviewed pay-in's status, its order's status and the rejection reason, with a nullable
 * reviewed_at.
 */
package com.example.hawk_wallet.data.remote.model

data class ReviewedPayInDto(
    val id: Long,
    val order: Long,
    val status: String,
    val order_status: String,
    val rejection_reason: String,
    val reviewed_at: String?,
)
