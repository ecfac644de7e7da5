/*
 * The same payout method shape, but with the provider nested as one object.
 */
package com.example.hawk_wallet.data.remote.model

data class PayoutMethodListItemDto(
    val id: Long,
    val provider: PayoutProviderDto,
    val label: String,
    val upi_id: String,
    val is_default: Boolean,
    val is_active: Boolean,
    val created_at: String,
    val updated_at: String
)
