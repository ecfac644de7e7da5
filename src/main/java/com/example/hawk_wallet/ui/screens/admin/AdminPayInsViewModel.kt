/*
 * Loads admin pay-in lists page by page: fetch sends the filter's API status, search text and page
 * to the repository and maps each returned pay-in to a row, starting on the under-review filter
 * unless told otherwise.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.ApiResult

class AdminPayInsViewModel(
    private val repository: AdminOrderRepository,
    initialFilter: AdminPayInFilter = AdminPayInFilter.UNDER_REVIEW,
) : AdminListViewModel<AdminPayInRowUi, AdminPayInFilter>(initialFilter) {

    /**
     * Errors pass through unchanged, while successes keep the server's page number, has-next flag,
     * total and message.
     */
    override suspend fun fetch(
        filter: AdminPayInFilter,
        search: String?,
        page: Int,
    ): ApiResult<AdminPage<AdminPayInRowUi>> =
        when (val r = repository.payIns(filter.apiStatus, search, page)) {
            is ApiResult.Success -> ApiResult.Success(
                data = AdminPage(
                    items = r.data.pay_ins.map { it.toUi() },
                    page = r.data.page,
                    hasNext = r.data.has_next,
                    total = r.data.total,
                ),
                message = r.message,
            )
            is ApiResult.Error -> r
        }

    /**
     * Rows are keyed by pay-in id, not order id.
     */
    override fun idOf(item: AdminPayInRowUi): Long = item.id
}
