/*
 * Renders the team and referral dashboard in Jetpack Compose. TeamScreen collects the view model's
 * state, asks it to refresh once on entry, and turns clipboard, snackbar and share-sheet side
 * effects into callbacks that it hands to TeamContent. TeamContent picks one of three bodies: a
 * pull-to-refresh list when a referral is present, a spinner while loading or before the first
 * load completes, and an error message with retry otherwise. TeamSections lays out the list in a
 * fixed order, and small private extensions derive member totals and commission strings from
 * TeamUiState. Two previews drive TeamContent directly with a populated team and an empty one.
 */
package com.example.hawk_wallet.ui.screens.team

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.HawkBottomNavigation
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkAmber
import com.example.hawk_wallet.ui.theme.hawkCoral
import com.example.hawk_wallet.ui.theme.hawkEmerald
import com.example.hawk_wallet.ui.theme.hawkIndigo
import com.example.hawk_wallet.ui.theme.hawkVioletBlue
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
    // collectAsState recomposes this function each time the view model emits a new TeamUiState.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The remembered host survives recomposition, and the same instance goes to the Scaffold's
    // SnackbarHost and to the copy callback, so a snackbar shown from the callback appears in this
    // screen.
    val snackbarHostState = remember { SnackbarHostState() }
    // The scope is tied to this composition, so a pending snackbar coroutine is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once when the screen enters composition, not on every
    // recomposition; it runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    // Copying writes the clipboard synchronously and then launches the snackbar in a coroutine,
    // because showSnackbar suspends until the snackbar is dismissed.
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

/**
 * The opt-in covers PullToRefreshBox. TeamContent takes only state and callbacks, with no view
 * model, so the previews can render it with fixed data.
 */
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
            HawkBottomNavigation(selected = HawkNavDestination.TEAM, onSelect = onBottomNavSelect)
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val referral = uiState.referral
        // One modifier is shared by all three branches so each fills the area left between the top
        // bar and the bottom navigation.
        val screenModifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
        // Branch order matters: a present referral wins even while loading or when errorMessage is
        // set, so earlier data stays visible during a refresh and a failed refresh shows as an
        // inline warning instead of replacing the content.
        when {
            // Using the local referral value lets this branch pass it on as a non-null ReferralUi
            // and bind it into the copy and share lambdas.
            referral != null -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = screenModifier,
            ) {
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
            // With no referral, the spinner shows while a load runs or before any load has
            // completed; only once loaded and idle does the error body appear, with a generic
            // message when errorMessage is null.
            uiState.isLoading || !uiState.loaded -> CenteredLoading(modifier = screenModifier)
            else -> CenteredMessage(
                title = "Couldn't load your team",
                message = uiState.errorMessage ?: "Please try again.",
                modifier = screenModifier,
                actionLabel = "Retry",
                onAction = onRefresh,
            )
        }
    }
}

/**
 * Builds the scrolling dashboard in a fixed order: intro, optional warning, invite card,
 * copy/share row, optional level ring, stat tiles, commission card, then recent commissions.
 * onCopy and onShare arrive already bound to the referral.
 */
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
    // Every item receives the same horizontal inset individually, which leaves the LazyColumn
    // itself full width.
    val inset = Modifier.padding(horizontal = screenHorizontalPadding)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item { IntroItem(modifier = inset) }

        // This list renders only when a referral exists, so this warning sits above data that is
        // still shown, with Retry calling the same refresh as pull-to-refresh.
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

        // With no levels, the ring card is skipped entirely, as in the empty preview.
        if (uiState.levels.isNotEmpty()) {
            item {
                // "See all members" always opens level 1.
                LevelDonutCard(
                    levels = uiState.levels,
                    totalMembers = uiState.levelsTotalMembers,
                    onSeeAllMembers = { onSeeAllMembers(1) },
                    modifier = inset,
                )
            }
        }

        // Team Size comes from the sum of level member counts rather than referral.totalTeam, so
        // it shows "0" when levels is empty.
        item {
            TeamStatsRow(
                modifier = inset,
                level1Count = referral.directCountDisplay(),
                onInvite = onShare,
                onLevel1Tap = { onSeeAllMembers(1) },
                totalMembers = uiState.levelsTotalMembers,
            )
        }

        // Level 1 income comes from the level-1 entry; whole-team income comes from
        // referral.totalCommission. Either falls back to a formatted zero.
        item {
            CommissionIncomeCard(
                directCommission = uiState.directCommissionDisplay(),
                teamCommission = uiState.levelCommissionDisplay(),
                onSeeAll = onSeeAllCommissions,
                modifier = inset,
            )
        }

        // Keying by id keeps item identity stable across refreshes; ids must be unique within the
        // list, because LazyColumn rejects duplicate keys.
        items(uiState.recentCommissions, key = { it.id }) { commission ->
            Box(inset) { CommissionCard(commission) }
        }
    }
}

/** Copies the invite link (or the bare code when there is no link) to the clipboard. */
private fun copyInvite(context: Context, referral: ReferralUi) {
    // The result is cast straight to ClipboardManager from the system clipboard service.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The link is preferred when present; in the preview data this copies the URL, not the bare
    // code.
    clipboard.setPrimaryClip(ClipData.newPlainText("Referral", referral.link ?: referral.code))
}

private suspend fun showReferralCopiedSnackbar(snackbarHostState: SnackbarHostState, referral: ReferralUi) {
    // The wording checks link != null in the same way copyInvite does, so the message names
    // whatever was actually copied.
    snackbarHostState.showSnackbar(if (referral.link != null) "Referral link copied" else "Referral code copied")
}

/** Opens the system share sheet with the code and, when there is one, the link. */
private fun shareInvite(context: Context, referral: ReferralUi) {
    // listOfNotNull drops a null link, so the text is a single line without a link and two lines,
    // code then link, with one.
    val text = listOfNotNull("Join my team with referral code ${referral.code}", referral.link).joinToString("\n")
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // createChooser shows the app picker on every share instead of reusing a default target.
    context.startActivity(Intent.createChooser(send, "Share invite"))
}

/** Members counted across every level. */
private val TeamUiState.levelsTotalMembers: String
    get() = levels.sumOf { it.memberCount }.toString()

/**
 * directTeam is passed through unchanged as already-formatted text.
 */
private fun ReferralUi.directCountDisplay(): String = directTeam

/** Commission earned from level 1. */
private fun TeamUiState.directCommissionDisplay(): String =
    levels.firstOrNull { it.level == 1 }?.commissionTotal ?: DisplayFormat.rupees("0")

/** Commission earned across the whole team. */
private fun TeamUiState.levelCommissionDisplay(): String =
    referral?.totalCommission ?: DisplayFormat.rupees("0")

/**
 * Static heading and description at the top of the list.
 */
@Composable
private fun IntroItem(modifier: Modifier = Modifier) {
    Column(modifier) {
        Text("Your Team", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(
            text = "Invite people with your referral code and follow your team and commission here.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The banner takes the remaining width through weight, and the action button keeps its natural
 * size at the end of the row.
 */
@Composable
private fun WarningNotice(message: String, actionLabel: String, onAction: () -> Unit, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        AuthErrorBanner(message = message, modifier = Modifier.weight(1f))
        TextButton(onClick = onAction) { Text(actionLabel) }
    }
}

/**
 * White text on an indigo rounded panel: a label, the code in large type, then the link line only
 * when a link exists.
 */
@Composable
private fun InviteCard(referral: ReferralUi, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(hawkIndigo, RoundedCornerShape(24.dp))
            .padding(20.dp),
    ) {
        Text("Your referral code", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
        Text(referral.code, color = Color.White, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        referral.link?.let {
            Text(it, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
        }
        // The empty-team hint follows the hasNoTeam flag from the referral, not the level counts.
        if (referral.hasNoTeam) {
            Spacer(Modifier.height(8.dp))
            Text(
                "No one has joined with your code yet.",
                color = Color.White,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun InviteCopyRow(code: String, onCopy: () -> Unit, onShare: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the code the space left after both buttons are measured, so the buttons
        // keep their full size.
        Text(code, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        OutlinedButton(onClick = onCopy) {
            // The icon has no content description because the button's text already names the
            // action.
            Icon(Icons.Outlined.ContentCopy, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Copy")
        }
        Button(onClick = onShare) {
            Icon(Icons.Outlined.Share, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
            Text("Share")
        }
    }
}

/** Members per level as a ring, with one legend line per level. */
@Composable
private fun LevelDonutCard(
    levels: List<TeamLevelUi>,
    totalMembers: String,
    onSeeAllMembers: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Five colours are cycled by index modulo size in both the ring and the legend, so a sixth
    // level reuses indigo and each legend dot still matches its arc.
    val palette = listOf(hawkIndigo, hawkEmerald, hawkAmber, hawkVioletBlue, hawkCoral)
    // The track colour is drawn only when no level has any members.
    val track = MaterialTheme.colorScheme.outlineVariant
    SurfaceCard(modifier) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(104.dp), contentAlignment = Alignment.Center) {
                Canvas(Modifier.fillMaxSize()) {
                    val stroke = Stroke(width = 14.dp.toPx())
                    val total = levels.sumOf { it.memberCount }
                    // With zero members, a full grey ring is drawn. The loop below still runs, but
                    // every sweep is 0, so nothing covers the track.
                    if (total == 0) drawArc(track, 0f, 360f, false, style = stroke)
                    // -90 degrees starts the first arc at twelve o'clock, and arcs then proceed
                    // clockwise.
                    var start = -90f
                    levels.forEachIndexed { index, level ->
                        val sweep = if (total == 0) 0f else 360f * level.memberCount / total
                        // Each arc starts where the previous one ended. For example, counts 2 and
                        // 1 give a total of 3: level 1 sweeps 240 degrees, from -90 to 150, and
                        // level 2 sweeps 120 degrees, from 150 to 270, closing the ring.
                        drawArc(palette[index % palette.size], start, sweep, false, style = stroke)
                        start += sweep
                    }
                }
                // The centre figure is the totalMembers string passed in, which the caller
                // computes with the same sum as the ring.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(totalMembers, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text("members", style = MaterialTheme.typography.labelSmall)
                }
            }
            Spacer(Modifier.width(16.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                levels.forEachIndexed { index, level ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(Modifier.size(10.dp).background(palette[index % palette.size], CircleShape))
                        Spacer(Modifier.width(8.dp))
                        // Each legend line shows the level number and member count; the " · rate"
                        // suffix is omitted when rate is null.
                        Text(
                            text = "Level ${level.level}: ${level.memberCount}" + (level.rate?.let { " · $it" } ?: ""),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The caller wires this to the level-1 member list.
                TextButton(onClick = onSeeAllMembers) { Text("See all members") }
            }
        }
    }
}

@Composable
private fun TeamStatsRow(
    modifier: Modifier = Modifier,
    level1Count: String,
    onInvite: () -> Unit,
    onLevel1Tap: () -> Unit,
    totalMembers: String,
) {
    // Three tiles share the width equally through weight; Team Size gets no click handler.
    Row(modifier = modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        StatTile("Level 1", level1Count, onLevel1Tap, Modifier.weight(1f))
        StatTile("Team Size", totalMembers, null, Modifier.weight(1f))
        StatTile("Invite", "+", onInvite, Modifier.weight(1f))
    }
}

@Composable
private fun StatTile(label: String, value: String, onClick: (() -> Unit)?, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun CommissionIncomeCard(
    directCommission: String,
    teamCommission: String,
    onSeeAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reuses the orders screen's card and detail rows; highlight marks the whole-team figure.
    OrderCard(modifier = modifier, title = "COMMISSION INCOME", accent = hawkEmerald) {
        DetailRow("Level 1", directCommission)
        DetailRow("Whole team", teamCommission, highlight = true)
        TextButton(onClick = onSeeAll) { Text("Commission history") }
    }
}

/**
 * Sample referral used only by the two previews below.
 */
private val previewReferral = ReferralUi(
    code = "K7M2PX9Q",
    link = "https://example.com/register?ref=K7M2PX9Q",
    directTeam = "2",
    totalTeam = "3",
    totalCommission = "₹4.00",
    hasNoTeam = false,
)

/**
 * Populated preview: a referral plus two levels, so the ring, legend and non-zero tiles all
 * render.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun TeamScreenPreview() {
    Hawk_WalletTheme {
        TeamContent(
            uiState = TeamUiState(
                isLoading = false,
                loaded = true,
                referral = previewReferral,
                levels = listOf(
                    TeamLevelUi(1, true, "2%", 2, 2, "₹2.00"),
                    TeamLevelUi(2, true, "1%", 1, 1, "₹2.00"),
                ),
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

/**
 * Empty preview: no levels, so the ring card is omitted, and hasNoTeam shows the empty-team hint.
 * Team Size reads "0", and Level 1 income falls back to the formatted zero.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun TeamScreenEmptyPreview() {
    Hawk_WalletTheme {
        TeamContent(
            uiState = TeamUiState(
                isLoading = false,
                loaded = true,
                referral = previewReferral.copy(directTeam = "0", totalTeam = "0", totalCommission = "₹0.00", hasNoTeam = true),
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
