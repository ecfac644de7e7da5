/*
 * Holds a total count together with an active count, both as integers.
 */
package com.example.hawk_wallet.data.remote.model

data class TotalActiveDto(
    val total: Int,
    val active: Int
)
