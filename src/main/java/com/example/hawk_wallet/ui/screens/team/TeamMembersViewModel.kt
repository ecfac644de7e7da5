package com.example.hawk_wallet.ui.screens.team

import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.TeamRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The full paginated member list behind the level tabs.
 *
 * Extends [PagedListViewModel], which owns paging state; this adds the level-tab state and
 * the tab list (loaded once from the team summary, levels without members left out).
 * Selecting a tab just refreshes the list for that level.
 */
class TeamMembersViewModel(
    private val repository: TeamRepository,
    initialLevel: Int?,
) : PagedListViewModel<TeamMemberUi>() {

    private val _level = MutableStateFlow(initialLevel)
    val level: StateFlow<Int?> = _level

    private val _levels = MutableStateFlow<List<TeamLevelUi>>(emptyList())
    val levels: StateFlow<List<TeamLevelUi>> = _levels

    init {
        refresh() // first page for the current level
        viewModelScope.launch {
            val result = repository.summary()
            // On failure the tab list stays empty; nothing here retries it.
            if (result is ApiResult.Success) {
                _levels.value = result.data.levels
                    .filter { level -> level.member_count > 0 }
                    .map { level -> level.toUi() }
            }
        }
    }

    /** Select a level tab (or `null` = all). Refetches the first page for that level. */
    fun selectLevel(level: Int?) {
        // Reselecting the active tab returns early, so the loaded pages and scroll position are
        // kept instead of being reset to page one.
        if (level == _level.value) return
        // The level must be set before refresh(true): fetch reads _level.value when it runs, so
        // swapping these lines would reload the old level.
        _level.value = level
        refresh(true)
    }

    /**
     * The offset is passed on so row ids keep counting across pages, e.g. offset 20 makes the
     * third row index 22. Errors pass through unchanged.
     */
    override suspend fun fetch(page: Int, pageSize: Int, offset: Int): ApiResult<Page<TeamMemberUi>> =
        when (val result = repository.members(level = _level.value, page = page, pageSize = pageSize)) {
            is ApiResult.Success -> ApiResult.Success(
                data = Page(
                    items = result.data.members.mapIndexed { i, d -> d.toUi(offset + i) },
                    page = result.data.page,
                    hasNext = result.data.has_next,
                    total = result.data.total,
                ),
                message = result.message,
            )
            is ApiResult.Error -> result
        }
}
