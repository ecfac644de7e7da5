/*
 * Wraps the payout method items in a single methods list.
 */
package com.example.hawk_wallet.data.remote.model

data class PayoutMethodListData(
    val methods: List<PayoutMethodListItemDto>
)
