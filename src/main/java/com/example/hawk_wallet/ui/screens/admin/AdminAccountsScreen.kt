/*
 * Renders the admin-accounts list screen. Remote AdminAccountDto values are mapped to
 * AdminAccountUi by toUi. AdminAccountsScreen collects the view model's state and forwards its
 * actions to the stateless AdminAccountsContent, which gives the shared AdminListScaffold its
 * texts, filters, paging and search callbacks and supplies only the row card. Each card stacks an
 * initial, name, masked mobile and join day, then role and status tags, then a four-cell workload
 * strip. previewAdminAccount and the preview composable drive the same content function with fixed
 * sample data and no-op callbacks.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.data.remote.model.AdminAccountDto
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.profile.ProfileTag
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkIndigo
import com.example.hawk_wallet.ui.theme.hawkVioletBlue

/**
 * Strings for the shared scaffold's title, search hint, and empty and error states; the empty
 * message points the user to the + header action added in AdminAccountsContent.
 */
private val ADMIN_TEXTS =
    AdminListTexts(
        title = "Admins",
        searchHint = "Name or mobile number",
        emptyTitle = "No admins",
        emptyMessage = "Admin accounts appear here. Use + to add an admin.",
        errorTitle = "Couldn't load admins",
    )

/**
 * Copies the snake_case DTO fields one-to-one into the UI model, flattening the nested workload
 * counts into AdminWorkloadUi; no value is reformatted here, so the join date stays a raw string
 * until the card formats it.
 */
fun AdminAccountDto.toUi() =
    AdminAccountUi(
        id = id,
        name = name,
        mobileMasked = mobile_number_masked,
        role = role,
        isVerified = is_verified,
        isActive = is_active,
        dateJoined = date_joined,
        workload =
            AdminWorkloadUi(
                openSupport = workload.open_support_conversations,
                pendingPayoutsCreated = workload.pending_payouts_created,
                payInsReviewed = workload.pay_ins_reviewed,
                payoutsPaid = workload.payouts_paid,
            ),
        isSelf = is_self,
        canChangeStatus = can_change_status,
    )

/**
 * Admin-accounts list: every admin's identity, status and a workload
 * summary; each row reports its id through [onAdminClick].
 */
@Composable
fun AdminAccountsScreen(
    viewModel: AdminAccountsViewModel,
    onBackClick: () -> Unit,
    onAdminClick: (Long) -> Unit,
    onAddAdminClick: () -> Unit,
) {
    // collectAsState recomposes this screen each time the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so refresh runs once when the screen enters composition rather than on every
    // recomposition; leaving the screen and returning runs it again.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // The content takes plain lambdas and method references instead of the view model, which lets
    // the preview drive it with no-op callbacks.
    AdminAccountsContent(
        state = uiState,
        onBackClick = onBackClick,
        onFilterSelect = viewModel::selectFilter,
        onSearchInputChange = viewModel::onSearchInputChange,
        onSearch = viewModel::submitSearch,
        onClearSearch = viewModel::clearSearch,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        onAdminClick = onAdminClick,
        onAddAdminClick = onAddAdminClick,
    )
}

@Composable
internal fun AdminAccountsContent(
    state: AdminListUiState<AdminAccountUi, AdminAccountFilter>,
    onBackClick: () -> Unit,
    onFilterSelect: (AdminAccountFilter) -> Unit,
    onSearchInputChange: (String) -> Unit,
    onSearch: () -> Unit,
    onClearSearch: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onAdminClick: (Long) -> Unit,
    onAddAdminClick: () -> Unit,
) {
    // Every AdminAccountFilter entry is offered in declaration order and shown by its label;
    // itemKey uses the admin id so rows keep their identity across refreshes and loaded pages.
    AdminListScaffold(
        state = state,
        texts = ADMIN_TEXTS,
        filters = AdminAccountFilter.entries,
        filterLabel = { it.label },
        onBackClick = onBackClick,
        onFilterSelect = onFilterSelect,
        onSearchInputChange = onSearchInputChange,
        onSearch = onSearch,
        onClearSearch = onClearSearch,
        onRefresh = onRefresh,
        onLoadMore = onLoadMore,
        itemKey = { it.id },
        headerActions = {
            IconButton(onClick = onAddAdminClick) {
                // The button shows only an icon, so this description is its accessible name.
                Icon(Icons.Filled.Add, contentDescription = "Add admin")
            }
        },
        itemContent = { admin -> AdminAccountCard(admin, onClick = { onAdminClick(admin.id) }) },
    )
}

/**
 * Row card with role/status tags plus an at-a-glance workload strip.
 * The whole card is clickable.
 */
@Composable
private fun AdminAccountCard(
    admin: AdminAccountUi,
    onClick: () -> Unit,
) {
    // Making the whole card clickable turns every part of the row into a tap target; the lambda
    // built in AdminAccountsContent supplies admin.id to onAdminClick.
    OrderCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserInitial(name = admin.name, size = 40.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the width left after the 40dp initial and 12dp
            // spacer, so a long name ellipsizes on one line instead of pushing the layout.
            Column(Modifier.weight(1f)) {
                Text(
                    text = admin.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The raw join timestamp is turned into a day by DisplayFormat.day before "Joined
                // " is prefixed.
                MemberLine(
                    admin.mobileMasked,
                    "Joined " + DisplayFormat.day(admin.dateJoined),
                )
            }
        }
        AdminAccountTags(admin, modifier = Modifier.padding(top = 10.dp))
        WorkloadStrip(admin.workload, modifier = Modifier.padding(top = 10.dp))
    }
}

/** Role, verification and active tags, plus a "You" tag for the signed-in admin. */
@Composable
internal fun AdminAccountTags(
    admin: AdminAccountUi,
    modifier: Modifier = Modifier,
) {
    TagFlow(modifier = modifier) {
        // The colour choice tests the raw role string with isSuperAdmin: super admins get
        // violet-blue and any other role gets indigo, while the label shown is roleText.
        ProfileTag(
            admin.roleText,
            if (isSuperAdmin(admin.role)) hawkVioletBlue else hawkIndigo,
        )
        UserStatusTagItems(isVerified = admin.isVerified, isActive = admin.isActive)
        // Only the row whose isSelf flag came back true from the DTO gets the "You" tag.
        if (admin.isSelf) ProfileTag("You", MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * One row of four equal-width workload cells, each a count above its label.
 */
@Composable
internal fun WorkloadStrip(
    workload: AdminWorkloadUi,
    modifier: Modifier = Modifier,
) {
    // All four cells carry weight(1f), so after the 8dp gaps the width splits equally however
    // large a count is; Top alignment keeps the counts level when one label wraps.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        WorkloadCount("Open chats", workload.openSupport, Modifier.weight(1f))
        WorkloadCount("Pending payouts", workload.pendingPayoutsCreated, Modifier.weight(1f))
        WorkloadCount("Pay-ins reviewed", workload.payInsReviewed, Modifier.weight(1f))
        WorkloadCount("Payouts paid", workload.payoutsPaid, Modifier.weight(1f))
    }
}

@Composable
private fun WorkloadCount(
    label: String,
    value: Int,
    modifier: Modifier = Modifier,
) {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = modifier,
    ) {
        Text(
            text = value.toString(),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // Two lines let a label such as "Pending payouts" wrap inside a narrow cell; anything
        // longer is cut.
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
        )
    }
}

/**
 * Sample builder for previews; passing self = true also sets canChangeStatus to false, so the two
 * flags always differ in sample rows.
 */
fun previewAdminAccount(
    id: Long = 2L,
    self: Boolean = false,
) = AdminAccountUi(
    id = id,
    name = "Neha Admin",
    mobileMasked = "******4321",
    role = "ADMIN",
    isVerified = true,
    isActive = true,
    dateJoined = "2026-09-20T09:00:00Z",
    workload =
        AdminWorkloadUi(
            openSupport = 3,
            pendingPayoutsCreated = 1,
            payInsReviewed = 12,
            payoutsPaid = 8,
        ),
    isSelf = self,
    canChangeStatus = !self,
)

/**
 * Two previews render the same content in light and dark night mode at a fixed 400 by 800 dp size.
 */
@Preview(name = "AdminAccounts — light", showBackground = true, widthDp = 400, heightDp = 800)
@Preview(
    name = "AdminAccounts — dark",
    showBackground = true,
    widthDp = 400,
    heightDp = 800,
    uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES,
)
@Composable
private fun AdminAccountsPreview() {
    Hawk_WalletTheme {
        // The second item has id 3 and self = true, so only that row shows the "You" tag; total
        // matches the two items given.
        AdminAccountsContent(
            state =
                AdminListUiState(
                    items = listOf(previewAdminAccount(), previewAdminAccount(id = 3, self = true)),
                    filter = AdminAccountFilter.ALL,
                    total = 2,
                ),
            onBackClick = {},
            onFilterSelect = {},
            onSearchInputChange = {},
            onSearch = {},
            onClearSearch = {},
            onRefresh = {},
            onLoadMore = {},
            onAdminClick = {},
            onAddAdminClick = {},
        )
    }
}
