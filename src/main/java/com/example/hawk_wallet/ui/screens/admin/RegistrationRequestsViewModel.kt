/*
 * Loads pages of registration requests for the admin list, starting on the pending filter and
 * turning each repository result into an AdminPage of UI rows.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult

class RegistrationRequestsViewModel(
    private val repository: AdminManagementRepository,
) : AdminListViewModel<RegistrationRequestUi, RegistrationFilter>(RegistrationFilter.PENDING) {
    /**
     * On success, each request is mapped with toUi, page, has_next and total are copied across,
     * and the repository message is kept; an error result is returned unchanged.
     */
    override suspend fun fetch(
        filter: RegistrationFilter,
        search: String?,
        page: Int,
    ): ApiResult<AdminPage<RegistrationRequestUi>> =
        when (val result = repository.registrationRequests(filter.status, search, page)) {
            is ApiResult.Success ->
                ApiResult.Success(
                    AdminPage(
                        items = result.data.registration_requests.map { it.toUi() },
                        page = result.data.page,
                        hasNext = result.data.has_next,
                        total = result.data.total,
                    ),
                    result.message,
                )
            is ApiResult.Error -> result
        }

    /**
     * List items are keyed by request id.
     */
    override fun idOf(item: RegistrationRequestUi): Long = item.id
}
