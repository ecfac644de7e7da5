/*
 * Fetches one page of audit events from the repository, using the filter's action and date range
 * plus the search text, and converts each event to its UI model for the admin list base class.
 * Action filter options arriving with each successful page are published on a separate flow.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.ApiResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AuditLogViewModel(
    private val repository: AdminManagementRepository,
) : AdminListViewModel<AuditEventUi, AuditFilter>(AuditFilter()) {

    /**
     * Starts empty and changes only on success, so an error keeps the last loaded options.
     */
    private val _actions = MutableStateFlow<List<AuditActionOption>>(emptyList())
    val actions: StateFlow<List<AuditActionOption>> = _actions

    override fun idOf(item: AuditEventUi): Long = item.id

    override suspend fun fetch(
        filter: AuditFilter,
        search: String?,
        page: Int,
    ): ApiResult<AdminPage<AuditEventUi>> =
        when (val result = repository.auditEvents(filter.action, filter.dateFrom, filter.dateTo, search, page)) {
            is ApiResult.Success -> {
                // Each page also carries the available action filter options.
                _actions.value = result.data.actions.map { dto -> AuditActionOption(dto.value, dto.label) }
                // Events become UI models, while page number, next flag, total and message pass
                // through unchanged.
                ApiResult.Success(
                    AdminPage(
                        result.data.events.map { it.toUi() },
                        result.data.page,
                        result.data.has_next,
                        result.data.total,
                    ),
                    result.message,
                )
            }
            is ApiResult.Error -> result
        }
}
