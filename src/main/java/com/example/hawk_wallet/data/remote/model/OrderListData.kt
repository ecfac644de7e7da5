/*
 * Holds the list of orders carried together as one remote data object.
 */
package com.example.hawk_wallet.data.remote.model

data class OrderListData(val orders: List<OrderDto>)
