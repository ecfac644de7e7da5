/*
 * Provides the admin order list by filling in the two hooks that AdminListViewModel declares.
 * fetch loads and maps one page of orders, and idOf keys each order by its id. The base class
 * holds the current filter, which starts at initialFilter and defaults to ALL.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.remote.model.AdminOrderDto
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.model.AdminOrderUiModel

// ── ViewModel ──────────────────────────────────────────────────────────────────

class AdminOrdersViewModel(
    private val repository: AdminOrderRepository,
    initialFilter: AdminOrderFilter = AdminOrderFilter.ALL,
) : AdminListViewModel<AdminOrderUiModel, AdminOrderFilter>(initialFilter) {
    /**
     * Splits the filter into a status and an awaiting-action flag for the repository. On success,
     * each order DTO is mapped to a UI model, and page, hasNext, total and the message are copied
     * over. An error is returned unchanged.
     */
    override suspend fun fetch(
        filter: AdminOrderFilter,
        search: String?,
        page: Int,
    ): ApiResult<AdminPage<AdminOrderUiModel>> =
        when (
            val result = repository.orders(
                status = filter.apiStatus,
                awaitingAction = filter.awaitingAction,
                search = search,
                page = page,
            )
        ) {
            is ApiResult.Success -> ApiResult.Success(
                AdminPage(
                    items = result.data.orders.map(AdminOrderDto::toUi),
                    page = result.data.page,
                    hasNext = result.data.has_next,
                    total = result.data.total,
                ),
                result.message,
            )

            is ApiResult.Error -> result
        }

    /**
     * The order's backend id is the identity key for the list.
     */
    override fun idOf(item: AdminOrderUiModel): Long = item.id
}
