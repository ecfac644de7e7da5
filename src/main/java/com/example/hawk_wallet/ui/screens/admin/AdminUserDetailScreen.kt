/*
 * Shows an admin one user's account: it flattens the wire DTO into a UI model, collects the
 * ViewModel's state, and draws a header, activity counts and recent orders. The screen composable
 * refreshes on entry and overlays whichever confirm, approve or reject dialog the state has open.
 * It then passes everything else to a stateless content composable, which the preview also drives.
 * Every button and dialog callback goes back into the ViewModel, and each snackbar message is
 * reported back through messageShown once it has been displayed.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.data.remote.model.AdminUserDetailDto
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.OrderStatusChip
import com.example.hawk_wallet.ui.components.PayInStatusChip
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.OrderStatus
import com.example.hawk_wallet.ui.model.PayInStatus
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.PrimaryActionButton
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.screens.profile.ProfileTag
import com.example.hawk_wallet.ui.theme.HawkCoral
import com.example.hawk_wallet.ui.theme.HawkEmerald
import com.example.hawk_wallet.ui.theme.HawkIndigo
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/** Flatten the nested `{user: {...}, order_counts: {...}}` wire shape into one
 *  UI model. */
fun AdminUserDetailDto.toUi(): AdminUserDetailUi {
    val userUi = user.toUi()
    // Counts come out in OrderStatus.entries declaration order, not in the map's order. Keys
    // matching no entry name, and zero or missing counts, are dropped. For example, {A: 2, B: 0,
    // zz: 5}, where A and B are entry names, yields just [A to 2].
    val orderCounts = OrderStatus.entries.mapNotNull { status ->
        order_counts[status.name]?.takeIf { it > 0 }?.let { status to it }
    }
    // This uses the same filtering as order counts. If every pay-in count is zero or unknown, the
    // list is empty and ActivitySection shows its "No pay-ins" text instead of rows.
    val payInCounts = PayInStatus.entries.mapNotNull { status ->
        pay_in_counts[status.name]?.takeIf { it > 0 }?.let { status to it }
    }
    // Recent orders keep the server's order, and each status string is mapped through
    // OrderStatus.fromApi.
    val orders = recent_orders.map { o ->
        AdminUserOrderUi(
            id = o.id,
            reference = o.reference,
            status = OrderStatus.fromApi(o.status),
            orderAmount = o.order_amount,
            incomeAmount = o.income_amount,
            payoutTarget = o.payout_target,
            claimedAt = o.claimed_at,
        )
    }
    // ordersTotal is taken straight from orders_total rather than summed from orderCounts. The
    // filtered rows can therefore add up to less than the total shown. The arguments are
    // positional, so they must follow the constructor's parameter order.
    return AdminUserDetailUi(userUi, orders_total, orderCounts, payInCounts, orders)
}

@Composable
fun AdminUserDetailScreen(
    viewModel: AdminUserDetailViewModel,
    canManageStatus: Boolean,
    onBackClick: () -> Unit,
    onOpenOrder: (Long) -> Unit,
) {
    // The `by` delegate re-reads the latest emitted state on every recomposition.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so refresh runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // confirmActive works as three states: null means no dialog, true means confirming activation,
    // and false means confirming deactivation.
    uiState.confirmActive?.let { activating ->
        val name = uiState.detail?.user?.name.orEmpty()
        // Only the deactivate variant is marked destructive. All three dialogs share isSubmitting
        // and close through dismissDialog.
        ReviewConfirmDialog(
            title = if (activating) "Activate user?" else "Deactivate user?",
            text = if (activating) {
                "$name will be able to sign in again. Activating doesn't approve an unverified account."
            } else {
                "$name will be signed out on every device at once and can't sign in until reactivated. " +
                    "Their orders, payments, referrals and commissions stay as they are."
            },
            confirmLabel = if (activating) "Activate" else "Deactivate",
            destructive = !activating,
            isSubmitting = uiState.isSubmitting,
            error = uiState.actionError,
            onConfirm = viewModel::confirmStatusChange,
            onDismiss = viewModel::dismissDialog,
        )
    }

    if (uiState.approveAccountOpen) {
        // The method, note and ownership checkbox live in the ViewModel's state, so they are kept
        // across recompositions while the dialog is open.
        OwnershipVerificationDialog(
            title = "Approve account",
            userName = uiState.detail?.user?.name.orEmpty(),
            method = uiState.method,
            note = uiState.note,
            ownershipConfirmed = uiState.ownershipConfirmed,
            // An approve-specific error takes precedence over the general action error.
            error = uiState.approveError ?: uiState.actionError,
            isSubmitting = uiState.isSubmitting,
            onMethodSelect = viewModel::selectMethod,
            onNoteChange = viewModel::onNoteChange,
            onOwnershipConfirmedChange = viewModel::onOwnershipConfirmedChange,
            onConfirm = viewModel::approveAccount,
            onDismiss = viewModel::dismissDialog,
        )
    }
    if (uiState.rejectAccountOpen) {
        // The reason text and its validation error come from state, and rejectAccount is expected
        // to check them before submitting.
        ReviewReasonDialog(
            title = "Reject account?",
            text = "The account is deactivated and signed out. Nothing is deleted: its referral " +
                "and history stay, and it can be activated and reviewed again later.",
            reason = uiState.rejectReason,
            reasonError = uiState.rejectReasonError,
            confirmLabel = "Reject",
            isSubmitting = uiState.isSubmitting,
            error = uiState.actionError,
            onReasonChange = viewModel::onRejectReasonChange,
            onConfirm = viewModel::rejectAccount,
            onDismiss = viewModel::dismissDialog,
        )
    }

    // The content is always composed. The dialogs above are drawn on top of it rather than
    // replacing it.
    AdminUserDetailContent(
        uiState = uiState,
        canManageStatus = canManageStatus,
        onBackClick = onBackClick,
        onRefresh = viewModel::refresh,
        onOpenOrder = onOpenOrder,
        onChangeStatus = viewModel::openStatusDialog,
        onApproveAccount = viewModel::openApproveAccount,
        onRejectAccount = viewModel::openRejectAccount,
        onMessageShown = viewModel::messageShown,
    )
}

/**
 * Stateless body, so previews can drive every state without a ViewModel.
 *
 * @param canManageStatus whether the review and activate/deactivate actions are shown.
 * @param onChangeStatus request an activate/deactivate change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminUserDetailContent(
    uiState: AdminUserDetailUiState,
    canManageStatus: Boolean,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onOpenOrder: (Long) -> Unit,
    onChangeStatus: () -> Unit = {},
    onApproveAccount: () -> Unit = {},
    onRejectAccount: () -> Unit = {},
    onMessageShown: () -> Unit = {},
) {
    // The detail is read once into a local so the null checks below can smart-cast it.
    val detail = uiState.detail
    // remember keeps the same host across recompositions, so a snackbar that is showing isn't
    // lost.
    val snackbarHostState = remember { SnackbarHostState() }
    // The effect is keyed on the message text, so a different message cancels the running effect
    // and starts a new one. The same text only shows again if the message is cleared to null
    // first.
    uiState.message?.let { message ->
        LaunchedEffect(message) {
            snackbarHostState.showSnackbar(message)
            // This is called only after showSnackbar returns, when the snackbar is dismissed or
            // times out. If the effect is cancelled first, this message is never acknowledged.
            onMessageShown()
        }
    }
    Scaffold(
        topBar = {
            HawkBackTopBar(title = "User", onBackClick = onBackClick)
        },
        bottomBar = {
            // Only shown with manage rights once the detail is loaded: review
            // actions while the account awaits review, otherwise the status button.
            if (detail != null && canManageStatus) {
                // An account awaiting review gets approve and reject instead of the
                // activate/deactivate button, so both can never show at once.
                if (detail.user.awaitsReview) {
                    ReviewActionBar(
                        approveLabel = "Approve Account",
                        rejectLabel = "Reject",
                        onApprove = onApproveAccount,
                        onReject = onRejectAccount,
                    )
                } else {
                    UserStatusButton(
                        isActive = detail.user.isActive,
                        onClick = onChangeStatus,
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding)
        // The order of branches matters. An error shows the retry message only while there is no
        // detail. Once a detail is loaded, a later refresh error keeps the old data on screen.
        when {
            detail == null && uiState.error != null -> CenteredMessage(
                title = "Couldn't load this user",
                message = uiState.error,
                modifier = contentModifier,
                actionLabel = "Retry",
                onAction = onRefresh,
            )

            // With no detail and no error, the first load is still running.
            detail == null -> CenteredLoading(contentModifier)
            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = contentModifier.fillMaxSize(),
            ) {
                // The column scrolls inside the refresh box so long order lists stay reachable.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = screenHorizontalPadding, vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    UserHeader(detail.user)
                    if (detail.user.awaitsReview) {
                        // The notice is shown only for accounts awaiting review, and its wording
                        // depends on both the manage right and the active flag.
                        PendingReviewNotice(isActive = detail.user.isActive, canReview = canManageStatus)
                    }
                    ActivitySection(detail)
                    RecentOrdersSection(detail.recentOrders, onOpenOrder)
                }
            }
        }
    }
}

@Composable
internal fun PendingReviewNotice(isActive: Boolean, canReview: Boolean) {
    // A coral-accented card explaining why an unverified account can't sign in, followed by
    // guidance that depends on the viewer's rights.
    OrderCard(title = "AWAITING REVIEW", accent = HawkCoral) {
        Text(
            text = "This account was created with an older version of the app and was never verified, " +
                "so it can't sign in yet.",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        // canReview is checked first, so a viewer without manage rights sees the Super Admin line
        // whether or not the account is active. The approve guidance appears only when the viewer
        // can review and the account is active.
        Text(
            text = if (!canReview) {
                "Only a Super Admin can review it."
            } else if (!isActive) {
                "It is deactivated. Activate it first if it should be reviewed again."
            } else {
                "Call the registered number (or check identity in person) before approving. " +
                    "Approving keeps its password, referral and history; rejecting deactivates it " +
                    "without deleting anything."
            },
            modifier = Modifier.padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Full-width activate/deactivate bar at the bottom of the detail. Active users
 * get an outlined coral button; inactive users get the primary action,
 * "Activate User".
 */
@Composable
private fun UserStatusButton(
    isActive: Boolean,
    onClick: () -> Unit,
) {
    // The background and navigationBarsPadding keep the bar opaque and clear of the system
    // navigation bar when it is used as the Scaffold's bottomBar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .navigationBarsPadding()
            .padding(
                horizontal = screenHorizontalPadding,
                vertical = 16.dp,
            ),
    ) {
        // Both branches call the same onClick. The ViewModel decides whether this means activating
        // or deactivating.
        if (isActive) {
            OutlinedButton(
                onClick = onClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = HawkCoral,
                ),
                border = BorderStroke(1.dp, HawkCoral),
            ) {
                Text(text = "Deactivate User")
            }
        } else {
            PrimaryActionButton(text = "Activate User", onClick = onClick)
        }
    }
}

@Composable
internal fun UserHeader(user: AdminUserUi) {
    // Avatar initial, name, masked mobile number, status chips, and the id and join date, all in
    // one card.
    OrderCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserInitial(name = user.name, size = 56.dp)
            Spacer(Modifier.width(14.dp))
            // The weight lets the text column take the space left after the 56dp initial, so long
            // names ellipsize instead of pushing the layout.
            Column(Modifier.weight(1f)) {
                Text(
                    text = user.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = user.mobileMasked,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // Role / status / review-state chips.
        TagFlow(modifier = Modifier.padding(top = 12.dp)) {
            ProfileTag(label = user.role, color = HawkIndigo)
            // The active flag picks both the label and its color: emerald for Active, the theme
            // error color for Inactive.
            ProfileTag(
                label = if (user.isActive) "Active" else "Inactive",
                color = if (user.isActive) HawkEmerald else MaterialTheme.colorScheme.error,
            )
            // "Rejected" is inferred, not read from a field. It means not awaiting review, not
            // verified and not active. For example, awaitsReview = false, isVerified = false and
            // isActive = false shows Rejected. With awaitsReview = true, only Pending Review
            // shows, whatever the other flags are.
            if (user.awaitsReview) {
                ProfileTag(label = "Pending Review", color = HawkCoral)
            } else if (!user.isVerified && !user.isActive) {
                ProfileTag(label = "Rejected", color = MaterialTheme.colorScheme.error)
            }
        }

        Spacer(Modifier.height(8.dp))
        DetailRow(label = "User ID", value = user.id.toString())
        // DisplayFormat.dateTime formats the raw join timestamp for display.
        DetailRow(label = "Joined", value = DisplayFormat.dateTime(user.dateJoined))
    }
}

@Composable
internal fun ActivitySection(detail: AdminUserDetailUi) {
    // The highlighted total comes first, then one row per order status with a nonzero count, then
    // the pay-in counts below a divider.
    OrderCard(title = "ACTIVITY") {
        DetailRow(label = "Orders", value = detail.ordersTotal.toString(), highlight = true)
        // Only statuses kept by toUi appear, so zero-count statuses have no row.
        detail.orderCounts.forEach { (status, count) ->
            CountRow(count, chip = { OrderStatusChip(status) })
        }

        HorizontalDivider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.outline,
        )
        Text(
            text = "Pay-ins",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // Say so instead of rendering an empty list.
        if (detail.payInCounts.isEmpty()) {
            Text(
                text = "No pay-ins submitted yet.",
                modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // This loop draws nothing when the list is empty, so only the message above is shown.
        detail.payInCounts.forEach { (status, count) ->
            CountRow(count, chip = { PayInStatusChip(status) })
        }
    }
}

/**
 * One status chip on the left and its count aligned to the right.
 */
@Composable
private fun CountRow(count: Int, chip: @Composable () -> Unit) {
    Row(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The inner weighted row takes all the width left over after the count, which pushes the
        // number to the right edge.
        Row(Modifier.weight(1f)) { chip() }
        Text(
            text = count.toString(),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

@Composable
internal fun RecentOrdersSection(
    orders: List<AdminUserOrderUi>,
    onOpenOrder: (Long) -> Unit,
) {
    OrderCard(title = "RECENT ORDERS") {
        // The message is shown in place of the list, and the loop below then draws nothing.
        if (orders.isEmpty()) {
            Text(
                text = "This member hasn't claimed any orders yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        orders.forEachIndexed { index, order ->
            if (index > 0) {
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 8.dp),
                    color = MaterialTheme.colorScheme.outline,
                )
            }
            // The whole block is clickable and passes the order id up, so the caller decides where
            // to navigate.
            Column(modifier = Modifier.clickable { onOpenOrder(order.id) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = order.reference,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    OrderStatusChip(order.status)
                }
                Text(
                    text = DisplayFormat.dateTime(order.claimedAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Three labelled amounts per order, each given as a label, an amount and a flag.
                // Only Payout Target sets the flag to true.
                CompactAmountRow(
                    Triple("You Pay", order.orderAmount, false),
                    Triple("Income", order.incomeAmount, false),
                    Triple("Payout Target", order.payoutTarget, true),
                )
            }
        }
    }
}

/**
 * The preview drives the stateless content with a default-constructed state and manage rights
 * turned on, using no-op callbacks.
 */
@Preview(name = "User detail — light", showSystemUi = true)
@Composable
private fun AdminUserDetailPreview() {
    Hawk_WalletTheme {
        AdminUserDetailContent(
            uiState = AdminUserDetailUiState(),
            canManageStatus = true,
            onBackClick = {},
            onRefresh = {},
            onOpenOrder = {},
        )
    }
}
