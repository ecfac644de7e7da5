/*
 * Holds one page of users with its page number, page size, overall total and next-page flag.
 */
package com.example.hawk_wallet.data.remote.model

data class AdminUserListData(
    val users: List<AdminUserDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean
)
