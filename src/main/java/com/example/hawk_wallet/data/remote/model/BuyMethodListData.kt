/*
 * Wraps a list of buy method items, each carrying a nested provider object.
 */
package com.example.hawk_wallet.data.remote.model

data class BuyMethodListData(
    val methods: List<BuyMethodListItemDto>,
)
