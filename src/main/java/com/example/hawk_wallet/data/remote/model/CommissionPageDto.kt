/*
 * Holds one page of commissions with page, size, total and a has_next flag.
 */
package com.example.hawk_wallet.data.remote.model

data class CommissionPageDto(
    val commissions: List<CommissionDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean
)
