package com.example.hawk_wallet.ui.screens.support

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.admin.AdminFilterChips
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding

/**
 * Staff support inbox: open or closed conversations, newest pages loaded as the list end shows.
 * A tap opens the conversation through [onConversationClick] with its id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminSupportInboxScreen(
    viewModel: AdminSupportInboxViewModel,
    onConversationClick: (String) -> Unit,
    bottomBar: @Composable () -> Unit = {},
) {
    val uiState by viewModel.uiState.collectAsState()
    LaunchedEffect(Unit) { viewModel.refresh() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Support inbox", fontWeight = FontWeight.SemiBold) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        bottomBar = bottomBar,
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            AdminFilterChips(
                items = InboxFilter.entries,
                selected = uiState.filter,
                label = { it.label },
                onSelect = viewModel::selectFilter,
                modifier = Modifier.padding(vertical = 4.dp),
            )
            PullToRefreshBox(
                isRefreshing = uiState.isLoading && uiState.conversations.isNotEmpty(),
                onRefresh = viewModel::refresh,
                modifier = Modifier.fillMaxSize(),
            ) {
                val error = uiState.error
                when {
                    uiState.conversations.isNotEmpty() -> LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = screenHorizontalPadding, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        if (error != null) item(key = "error") { AuthErrorBanner(message = error) }
                        items(uiState.conversations, key = { it.id }) { conversation ->
                            InboxRow(conversation, onClick = { onConversationClick(conversation.id) })
                        }
                        item(key = "footer") {
                            Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
                                when {
                                    uiState.isLoadingMore -> CircularProgressIndicator()
                                    uiState.hasNext && error != null ->
                                        TextButton(onClick = viewModel::loadMore) { Text("Load more") }
                                    uiState.hasNext ->
                                        LaunchedEffect(uiState.conversations.size) { viewModel.loadMore() }
                                }
                            }
                        }
                    }
                    error != null -> CenteredMessage(
                        title = "Couldn't load conversations",
                        message = error,
                        actionLabel = "Retry",
                        onAction = viewModel::refresh,
                    )
                    uiState.isLoading || !uiState.loaded -> CenteredLoading()
                    else -> CenteredMessage(
                        title = "No ${uiState.filter.label.lowercase()} conversations",
                        message = "Conversations members start appear here. Pull down to refresh.",
                    )
                }
            }
        }
    }
}

/** Member, last activity, unread count, status and whether it is assigned to the viewer. */
@Composable
private fun InboxRow(conversation: SupportConversationUi, onClick: () -> Unit) {
    val member = conversation.member
    OrderCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            MemberAvatar(name = member?.name.orEmpty(), sizeDp = 40)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    member?.name ?: "Member",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                member?.let {
                    Text(
                        it.mobileNumber,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            conversation.lastMessageAt?.let {
                Text(
                    DisplayFormat.dateTime(it),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Row(
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ConversationStatusChip(isOpen = conversation.isOpen)
            if (conversation.isAssignedToMe) {
                Text(
                    "Assigned to you",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.weight(1f))
            if (conversation.unreadCount > 0) {
                Text(
                    "${conversation.unreadCount} unread",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onPrimary,
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(50))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                )
            }
        }
    }
}
