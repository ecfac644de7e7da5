/*
 * Gives the shared list base its pages of admin accounts, fetched by activation filter, search
 * text and page number, then mapped to UI rows. An error result passes through unchanged, while a
 * success is rewrapped as an AdminPage that keeps the repository's message.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult

/** The list. Server-filtered by activation status and searched. */
class AdminAccountsViewModel(
    private val repository: AdminManagementRepository,
) : AdminListViewModel<AdminAccountUi, AdminAccountFilter>(AdminAccountFilter.ALL) {

    /**
     * Page number, has_next and total are copied from the response next to the mapped rows.
     */
    override suspend fun fetch(filter: AdminAccountFilter, search: String?, page: Int) =
        when (val result = repository.admins(filter.isActive, search, page)) {
            is ApiResult.Success -> ApiResult.Success(
                AdminPage(
                    result.data.admins.map { it.toUi() },
                    result.data.page,
                    result.data.has_next,
                    result.data.total,
                ),
                message = result.message,
            )
            is ApiResult.Error -> result
        }

    /**
     * Rows are identified by account id.
     */
    override fun idOf(item: AdminAccountUi) = item.id
}
