/*
 * Supplies the admin user list to the shared list view model, which starts on the ALL filter, by
 * implementing its fetch and idOf hooks.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.remote.model.AdminUserDto
import com.example.hawk_wallet.data.repository.AdminUserRepository
import com.example.hawk_wallet.data.repository.ApiResult

class AdminUsersViewModel(
    private val repository: AdminUserRepository
) : AdminListViewModel<AdminUserUi, AdminUserFilter>(AdminUserFilter.ALL) {

    /**
     * Passes the filter's active and verified values, with search and page, to the repository. A
     * success becomes a page of UI rows that keeps the page, has_next, total and message. An error
     * is returned as is.
     */
    override suspend fun fetch(
        filter: AdminUserFilter,
        search: String?,
        page: Int
    ): ApiResult<AdminPage<AdminUserUi>> =
        when (val result = repository.users(
            filter.isActive(),
            filter.isVerified(),
            search,
            page
        )) {
            is ApiResult.Success -> ApiResult.Success(
                AdminPage(
                    result.data.users.map(AdminUserDto::toUi),
                    result.data.page,
                    result.data.has_next,
                    result.data.total
                ),
                result.message
            )
            is ApiResult.Error -> result
        }

    override fun idOf(item: AdminUserUi): Long = item.id
}
