/*
 * One page of admin accounts, with total and has_next paging fields.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminAccountListData(
    val admins: List<AdminAccountDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean,
)
