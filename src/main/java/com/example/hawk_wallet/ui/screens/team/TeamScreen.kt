package com.example.hawk_wallet.ui.screens.team

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.HawkBottomNavigation
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import kotlinx.coroutines.launch

/** Team dashboard — route-aware wrapper around [TeamContent]. */
@Composable
fun TeamScreen(
    viewModel: TeamViewModel,
    onBackClick: () -> Unit,
    onSeeAllMembers: (Int) -> Unit,
    onSeeAllCommissions: () -> Unit,
    onBottomNavSelect: (HawkNavDestination) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so this refreshes once each time the screen enters composition;
    // recompositions do not trigger it again.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // Copying happens immediately, but showing the snackbar suspends, so it runs in the remembered
    // scope. That scope is cancelled when the screen leaves composition.
    TeamContent(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onRefresh = viewModel::refresh,
        onBackClick = onBackClick,
        onCopy = { referral ->
            copyInvite(context, referral)
            scope.launch { showReferralCopiedSnackbar(snackbarHostState, referral) }
        },
        onShare = { referral -> shareInvite(context, referral) },
        onSeeAllMembers = onSeeAllMembers,
        onSeeAllCommissions = onSeeAllCommissions,
        onBottomNavSelect = onBottomNavSelect,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TeamContent(
    uiState: TeamUiState,
    snackbarHostState: SnackbarHostState,
    onRefresh: () -> Unit,
    onBackClick: () -> Unit,
    onCopy: (ReferralUi) -> Unit,
    onShare: (ReferralUi) -> Unit,
    onSeeAllMembers: (Int) -> Unit,
    onSeeAllCommissions: () -> Unit,
    onBottomNavSelect: (HawkNavDestination) -> Unit,
) {
    Scaffold(
        topBar = { HawkBackTopBar(title = "Team", onBackClick = onBackClick) },
        bottomBar = {
            HawkBottomNavigation(currentDestination = HawkNavDestination.TEAM, onSelect = onBottomNavSelect)
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val referral = uiState.referral
        // The same modifier is used in every branch, so each state sits inside the scaffold's
        // bars.
        val screenModifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
        // Order matters here. Once a referral is present, the content stays on screen during
        // refreshes and after errors. The spinner and the error screen only appear while no
        // referral has been loaded.
        when {
            // A refresh with data already shown uses the pull indicator rather than swapping the
            // content for a full-screen spinner.
            referral != null -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = screenModifier,
            ) {
                // Passes the non-null local referral so the sections and their copy/share lambdas
                // never have to handle a missing referral.
                TeamSections(
                    uiState = uiState,
                    referral = referral,
                    onRetry = onRefresh,
                    onCopy = { onCopy(referral) },
                    onShare = { onShare(referral) },
                    onSeeAllMembers = onSeeAllMembers,
                    onSeeAllCommissions = onSeeAllCommissions,
                )
            }
            // Covers the first load, before any result arrives. The error message below is reached
            // only once loading has finished and no referral came back.
            uiState.isLoading || !uiState.loaded -> CenteredLoading(modifier = screenModifier)
            else -> CenteredMessage(
                title = "Couldn't load your team",
                detail = uiState.errorMessage ?: "Please try again.",
                modifier = screenModifier,
                actionLabel = "Retry",
                onAction = onRefresh,
            )
        }
    }
}

@Composable
internal fun TeamSections(
    uiState: TeamUiState,
    referral: ReferralUi,
    onRetry: () -> Unit,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onSeeAllMembers: (Int) -> Unit,
    onSeeAllCommissions: () -> Unit,
) {
    val inset = Modifier.padding(horizontal = screenHorizontalPadding)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { IntroItem(modifier = inset) }

        // With a referral already loaded, a failed refresh shows an inline warning above the
        // existing data instead of replacing it.
        if (uiState.errorMessage != null) {
            item {
                WarningNotice(
                    message = uiState.errorMessage,
                    actionLabel = "Retry",
                    onAction = onRetry,
                    modifier = inset,
                )
            }
        }

        item { InviteCard(referral = referral, modifier = inset) }

        item {
            InviteCopyRow(code = referral.code, onCopy = onCopy, onShare = onShare, modifier = inset)
        }

        // The donut card is omitted entirely when there are no levels, as in the empty preview.
        if (uiState.levels.isNotEmpty()) {
            item {
                // Level 1 is always the entry point for the member list from this card.
                LevelDonutCard(
                    levels = uiState.levels,
                    totalMembers = uiState.levelsTotalMembers,
                    onSeeAllMembers = { onSeeAllMembers(1) },
                    modifier = inset,
                )
            }
        }

        // The level-1 tile and the donut card both open the member list at level 1. Invite uses
        // the same share action as the copy row.
        item {
            TeamStatsRow(
                modifier = inset,
                level1Count = referral.directCountDisplay(),
                onInvite = onShare,
                onLevel1Tap = { onSeeAllMembers(1) },
                totalMembers = uiState.levelsTotalMembers,
            )
        }

        item {
            CommissionIncomeCard(
                directCommission = uiState.directCommissionDisplay(),
                teamCommission = uiState.levelCommissionDisplay(),
                onSeeAll = onSeeAllCommissions,
                modifier = inset,
            )
        }
    }
}

private val previewReferral = ReferralUi(
    code = "K7M2PX9Q",
    url = "https://example.com/register?ref=K7M2PX9Q",
    directCount = "2",
    totalCount = "3",
    totalCommission = "₹4.00",
    disabled = false,
)

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun TeamScreenPreview() {
    Hawk_WalletTheme {
        TeamContent(
            uiState = TeamUiState(
                isLoading = false,
                loaded = true,
                referral = previewReferral,
                levelTotals = mapOf(1 to "L1: 2 members,  Commission: ₹2.00", 2 to "L2: 1 member,  Commission: ₹2.00"),
                levelsTotalMembers = "Team Size: 3",
            ),
            snackbarHostState = remember { SnackbarHostState() },
            onRefresh = {},
            onBackClick = {},
            onCopy = {},
            onShare = {},
            onSeeAllMembers = {},
            onSeeAllCommissions = {},
            onBottomNavSelect = {},
        )
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun TeamScreenEmptyPreview() {
    Hawk_WalletTheme {
        // No levels and no error message here, so only the intro, invite, stats and commission
        // items render.
        TeamContent(
            uiState = TeamUiState(
                isLoading = false,
                loaded = true,
                referral = previewReferral.copy(directCount = "0", totalCount = "0", totalCommission = "₹0.00"),
            ),
            snackbarHostState = remember { SnackbarHostState() },
            onRefresh = {},
            onBackClick = {},
            onCopy = {},
            onShare = {},
            onSeeAllMembers = {},
            onSeeAllCommissions = {},
            onBottomNavSelect = {},
        )
    }
}
