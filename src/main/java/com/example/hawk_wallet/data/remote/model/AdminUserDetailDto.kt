/*
 * Pairs one user with their order total, order and pay-in counts keyed by string, and recent
 * orders.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminUserDetailDto(
    val user: AdminUserDto,
    val orders_total: Int,
    val order_counts: Map<String, Int>,
    val pay_in_counts: Map<String, Int>,
    val recent_orders: List<AdminUserOrderDto>
)
