/*
 * Pairs a page of pay-in rows with page, page_size, total and has_next.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminPayInListData(
    val pay_ins: List<AdminPayInItemDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean
)
