package com.example.hawk_wallet.ui.screens.admin

// One page of a backend list as returned to [AdminListViewModel]: the items, which page
// this is, whether more pages exist, and the total count.
data class AdminPage<T>(
    val items: List<T>,
    val page: Int,
    val hasNext: Boolean,
    val total: Int,
)
