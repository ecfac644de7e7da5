/*
 * Same buy method shape as BuyMethodDto, but the provider is a nested PayoutProviderDto instead of
 * flat fields.
 */
package com.example.hawk_wallet.data.remote.model

data class BuyMethodListItemDto(
    val id: Long,
    val provider: PayoutProviderDto,
    val label: String,
    val upi_id: String,
    val is_default: Boolean,
    val is_active: Boolean,
    val created_at: String,
    val updated_at: String,
)
