/*
 * Backs the admin recovery-request list: each fetch asks the repository for one page by filter
 * status, search text and page number, starting from pending requests.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult

class RecoveryRequestsViewModel(
    private val repository: AdminManagementRepository,
) : AdminListViewModel<RecoveryRequestUi, RecoveryFilter>(RecoveryFilter.PENDING) {

    /**
     * On success it wraps the mapped items with the page number, next-page flag and total, and
     * keeps the server message; an error passes through unchanged.
     */
    override suspend fun fetch(
        filter: RecoveryFilter,
        search: String?,
        page: Int,
    ): ApiResult<AdminPage<RecoveryRequestUi>> =
        when (val r = repository.recoveryRequests(filter.status, search, page)) {
            is ApiResult.Success -> ApiResult.Success(
                AdminPage(
                    items = r.data.recovery_requests.map { it.toUi() },
                    page = r.data.page,
                    hasNext = r.data.has_next,
                    total = r.data.total,
                ),
                r.message,
            )
            is ApiResult.Error -> r
        }

    override fun idOf(item: RecoveryRequestUi): Long = item.id
}
