/*
 * Wraps one page of admin orders with its page, size, total and has_next counters.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminOrderListData(
    val orders: List<AdminOrderDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean
)
