/*
 * Holds one page of recovery requests, with the overall total and whether a next page exists.
 */
package com.example.hawk_wallet.data.remote.model

data class RecoveryRequestListData(
    val recovery_requests: List<RecoveryRequestDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean,
)
