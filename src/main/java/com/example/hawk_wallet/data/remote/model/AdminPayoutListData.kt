/*
 * Wraps one page of payout items with paging counters.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminPayoutListData(
    val payouts: List<AdminPayoutItemDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean
)
