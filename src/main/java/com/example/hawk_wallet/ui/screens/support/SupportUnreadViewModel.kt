/*
 * Keeps the member's count of unread support replies in a StateFlow that starts at zero. The count
 * changes only when refresh is called and the fetch succeeds.
 */
package com.example.hawk_wallet.ui.screens.support

import androidx.lifecycle.ViewModel
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.SupportChatRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Unread support replies for the member's home badge. */
class SupportUnreadViewModel(
    private val repository: SupportChatRepository,
) : ViewModel() {

    /**
     * Written only by refresh. The public property exposes it as a read-only StateFlow.
     */
    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount

    /** No conversation counts as nothing unread; a failed fetch keeps the last count. */
    suspend fun refresh() {
        // The Error branch deliberately leaves the value untouched.
        when (val result = repository.memberConversation()) {
            is ApiResult.Success -> _unreadCount.value = result.data?.unread_count ?: 0
            is ApiResult.Error -> Unit
        }
    }
}
