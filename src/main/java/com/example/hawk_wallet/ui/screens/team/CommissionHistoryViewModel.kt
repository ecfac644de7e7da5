/*
 * Supplies commission history to the shared paged-list logic: each requested page is loaded from
 * TeamRepository and reshaped into a Page of CommissionUi items.
 */
package com.example.hawk_wallet.ui.screens.team

import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.TeamRepository

class CommissionHistoryViewModel(
    private val repository: TeamRepository,
) : PagedListViewModel<CommissionUi>() {

    init { refresh() }

    /**
     * The offset is ignored, and only page and pageSize reach the repository. On success, each
     * commission is mapped with toUi, and page, has_next and total are copied. An error result is
     * returned unchanged.
     */
    override suspend fun fetch(page: Int, pageSize: Int, offset: Int): ApiResult<Page<CommissionUi>> {
        return when (val res = repository.commissions(page, pageSize)) {
            is ApiResult.Success -> ApiResult.Success(
                data = Page(
                    items = res.data.commissions.map { it.toUi() },
                    page = res.data.page,
                    hasNext = res.data.has_next,
                    total = res.data.total,
                ),
                message = res.message,
            )
            is ApiResult.Error -> res
        }
    }
}
