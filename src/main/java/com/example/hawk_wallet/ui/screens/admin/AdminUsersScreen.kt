/*
 * Renders the admin list of member accounts. AdminUsersScreen collects the view model's state,
 * starts one refresh when it enters composition, and passes that state and the view-model
 * callbacks to AdminUsersContent. AdminUsersContent configures the shared AdminListScaffold with
 * the user texts, the filter entries and a card for each user. Each card shows an initial avatar,
 * the name, the masked mobile number, the join day and the verified and active tags.
 * AdminUserDto.toUi turns the network model into the AdminUserUi rows that the list draws.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.data.remote.model.AdminUserDto
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.profile.ProfileTag
import com.example.hawk_wallet.ui.screens.profile.roleLabel
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.HawkCoral
import com.example.hawk_wallet.ui.theme.HawkEmerald
import com.example.hawk_wallet.ui.theme.HawkIndigo
import com.example.hawk_wallet.ui.theme.HawkVioletBlue

/**
 * Fixed copy handed to AdminListScaffold; the empty message asks for a pull-down, which the
 * scaffold receives as onRefresh.
 */
private val USER_TEXTS =
    AdminListTexts(
        title = "Users",
        searchHint = "Name or mobile number",
        emptyTitle = "No users",
        emptyMessage = "Member accounts appear here as soon as people register. Pull down to refresh.",
        errorTitle = "Couldn't load users",
    )

/**
 * Copies the DTO's snake_case fields one-to-one into AdminUserUi, except role, which goes through
 * roleLabel to become display text. dateJoined stays a raw string and is formatted only when
 * UserCard draws it.
 */
fun AdminUserDto.toUi() = AdminUserUi(
    id = id,
    name = name,
    mobileMasked = mobile_number_masked,
    role = roleLabel(role),
    isVerified = is_verified,
    isActive = is_active,
    dateJoined = date_joined,
)

/** Stateful admin users screen: collects state, refreshes once on entry, and hands control to the stateless content. */
@Composable
fun AdminUsersScreen(
    viewModel: AdminUsersViewModel,
    onUserClick: (id: Long) -> Unit,
    bottomBar: @Composable () -> Unit = {},
) {
    // collectAsState recomposes this screen on each new uiState emission, so the content always
    // receives the latest list state.
    val state by viewModel.uiState.collectAsState()
    // The Unit key runs the refresh once each time the screen enters composition, not on every
    // recomposition; leaving and coming back launches it again.
    LaunchedEffect(Unit) { viewModel.refresh() }
    AdminUsersContent(
        state = state,
        onFilterSelect = viewModel::selectFilter,
        onSearchInputChange = viewModel::onSearchInputChange,
        onSearch = viewModel::submitSearch,
        onClearSearch = viewModel::clearSearch,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onUserClick = onUserClick,
        bottomBar = bottomBar,
    )
}

/** Stateless admin users body, split from [AdminUsersScreen]. */
@Composable
internal fun AdminUsersContent(
    state: AdminListUiState<AdminUserUi, AdminUserFilter>,
    onFilterSelect: (AdminUserFilter) -> Unit,
    onSearchInputChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearSearch: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onUserClick: (Long) -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    // filters lists every AdminUserFilter entry in declaration order, labelled by each entry's
    // label. itemKey maps a user to its id, and the card click passes that same id up to
    // onUserClick.
    AdminListScaffold(
        state = state,
        texts = USER_TEXTS,
        filters = AdminUserFilter.entries,
        filterLabel = { it.label },
        onFilterSelect = onFilterSelect,
        onSearchInputChange = onSearchInputChange,
        onSearch = onSearch,
        onClearSearch = onClearSearch,
        onRefresh = onRefresh,
        onLoadMore = onLoadMore,
        bottomBar = bottomBar,
        itemKey = { it.id },
        itemContent = { user -> UserCard(user = user, onClick = { onUserClick(user.id) }) },
    )
}

/** User name, member detail, and status tags on a clickable card. */
@Composable
private fun UserCard(user: AdminUserUi, onClick: () -> Unit) {
    // The clickable modifier is applied to OrderCard itself, so a tap anywhere on the card, tags
    // included, opens the user.
    OrderCard(Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserInitial(name = user.name, size = 40.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the row width left after the 40dp initial and the
            // 12dp spacer, so a long name is cut to one line with an ellipsis instead of widening
            // the row.
            Column(Modifier.weight(1f)) {
                Text(
                    text = user.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The second line pairs the masked mobile with a "Joined" label built by
                // DisplayFormat.day from the raw dateJoined string.
                MemberLine(
                    user.mobileMasked,
                    "Joined ${DisplayFormat.day(user.dateJoined)}",
                )
            }
        }
        UserStatusTags(user = user, modifier = Modifier.padding(top = 10.dp))
    }
}

/** Verified + Active/Deactivated tags for a user. */
@Composable
fun UserStatusTags(user: AdminUserUi, modifier: Modifier = Modifier) {
    // TagFlow lays out the two tags that UserStatusTagItems emits, with the caller's modifier
    // supplying spacing such as the card's 10dp top padding.
    TagFlow(modifier) { UserStatusTagItems(isVerified = user.isVerified, isActive = user.isActive) }
}

/**
 * Always emits exactly two tags, verification first and activation second. Unverified uses the
 * theme's onSurfaceVariant colour and Deactivated uses HawkCoral, so the two negative states look
 * different.
 */
@Composable
fun UserStatusTagItems(isVerified: Boolean, isActive: Boolean) {
    ProfileTag(
        if (isVerified) "Verified" else "Unverified",
        if (isVerified) HawkEmerald else MaterialTheme.colorScheme.onSurfaceVariant,
    )
    ProfileTag(
        if (isActive) "Active" else "Deactivated",
        if (isActive) HawkIndigo else HawkCoral,
    )
}

/** Gradient circle showing the user's name initial. */
@Composable
fun UserInitial(name: String, size: Dp) {
    // A circle of the requested size, filled with a linear gradient from HawkIndigo to
    // HawkVioletBlue, with the letter centred inside it.
    Box(
        Modifier.size(size).background(
            Brush.linearGradient(listOf(HawkIndigo, HawkVioletBlue)),
            CircleShape,
        ),
        contentAlignment = Alignment.Center,
    ) {
        // trim then take(1) yields the first non-blank character, so " asha" becomes "A". A blank
        // or empty name falls back to a bullet, which keeps the circle from being drawn empty.
        Text(
            text = name.trim().take(1).uppercase().ifEmpty { "•" },
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * Sample row for previews; only the id and the two status flags vary, and the other fields are
 * fixed.
 */
fun previewUser(id: Long = 12, active: Boolean = true, verified: Boolean = true) =
    AdminUserUi(
        id = id,
        name = "Asha Kumar",
        mobileMasked = "******3210",
        role = "Member",
        isVerified = verified,
        isActive = active,
        dateJoined = "2026-09-20T09:00:00Z",
    )

@Preview(showBackground = true, widthDp = 360)
@Composable
private fun AdminUsersPreview() =
    Hawk_WalletTheme {
        // Shows an active, verified user next to a deactivated, unverified one, so both colourings
        // of each tag appear; hasNext is set to true.
        AdminUsersContent(
            state = AdminListUiState(
                filter = AdminUserFilter.ALL,
                items = listOf(
                    previewUser(12, active = true, verified = true),
                    previewUser(34, active = false, verified = false),
                ),
                hasNext = true,
            ),
            onFilterSelect = {},
            onSearchInputChange = {},
            onSearch = {},
            onClearSearch = {},
            onRefresh = {},
            onLoadMore = {},
            onUserClick = {},
            bottomBar = {},
        )
    }
