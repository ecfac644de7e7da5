/*
 * Loads admin payout rows for the shared admin list view model. The repository is queried with the
 * filter's status, the search text and the page number. Each payout is mapped to a row with toUi,
 * and the paging fields are copied unchanged.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.ApiResult

class AdminPayoutsViewModel(
    private val repository: AdminOrderRepository,
    initialFilter: AdminPayoutFilter = AdminPayoutFilter.PENDING,
) : AdminListViewModel<AdminPayoutRowUi, AdminPayoutFilter>(initialFilter) {

    /**
     * When the filter is ALL its apiStatus is null, so that null goes to the repository. An Error
     * result is returned as it is, and only a Success is rebuilt.
     */
    override suspend fun fetch(
        filter: AdminPayoutFilter,
        search: String?,
        page: Int,
    ): ApiResult<AdminPage<AdminPayoutRowUi>> =
        when (val result = repository.payouts(filter.apiStatus, search, page)) {
            is ApiResult.Success -> ApiResult.Success(
                AdminPage(
                    items = result.data.payouts.map { it.toUi() },
                    page = result.data.page,
                    hasNext = result.data.has_next,
                    total = result.data.total,
                ),
                message = result.message,
            )
            is ApiResult.Error -> result
        }

    /**
     * Each row is keyed by its payout id.
     */
    override fun idOf(item: AdminPayoutRowUi) = item.id
}
