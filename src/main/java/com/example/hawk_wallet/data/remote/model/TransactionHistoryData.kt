/*
 * Holds a page of transactions together with their range, start and end dates, type string and
 * paging counters.
 */
package com.example.hawk_wallet.data.remote.model

data class TransactionHistoryData(
    val transactions: List<HomeTransactionDto>,
    val range: String,
    val start_date: String,
    val end_date: String,
    val type: String,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean
)
