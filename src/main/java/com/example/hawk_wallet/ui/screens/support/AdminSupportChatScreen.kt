/*
 * Shows a staff member's view of one support conversation, driven entirely by the view model's
 * collected UI state. The state's phase selects between the conversation pane, a failure message
 * with an optional retry, or a loading spinner. Closing works in a loop: the header's button
 * raises a local confirmation flag, and the dialog's confirm button clears it and calls
 * closeConversation. The view model then reports progress back through isClosing and canClose.
 * MemberAvatar and ConversationStatusChip are small pieces that can also be called from outside
 * this screen.
 */
package com.example.hawk_wallet.ui.screens.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.ScreenHorizontalPadding
import com.example.hawk_wallet.ui.theme.HawkIndigo
import com.example.hawk_wallet.ui.theme.HawkVioletBlue

/**
 * Staff view of a single member conversation, with a member header and,
 * when the viewer may close the thread, a close action behind a confirmation dialog.
 */
@Composable
fun AdminSupportChatScreen(
    viewModel: SupportChatViewModel,
    isSuperAdmin: Boolean,
    onBackClick: () -> Unit,
) {
    // Each new state emitted by the view model triggers a recomposition of this screen.
    val uiState by viewModel.uiState.collectAsState()
    // Saved through rememberSaveable, so an open confirmation dialog is restored after recreation,
    // such as a rotation.
    var confirmClose by rememberSaveable { mutableStateOf(false) }
    // Remembered here rather than inside the pane, so the scroll position survives switches
    // between phases.
    val listState = rememberLazyListState()

    // Tells the view model which staff role is viewing the conversation.
    LaunchedEffect(isSuperAdmin) { viewModel.setViewerIsSuperAdmin(isSuperAdmin) }

    // Only the top inset from innerPadding is applied, so the content is allowed to reach the
    // bottom edge.
    Scaffold(
        topBar = {
            HawkBackTopBar(
                title = uiState.conversation?.member?.name ?: "Conversation",
                onBackClick = onBackClick,
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding()),
            contentAlignment = Alignment.TopStart,
        ) {
            // Any phase other than READY or LOAD_FAILED falls through to the spinner.
            when (uiState.phase) {
                // The empty-state text depends on readOnly. The header lambda draws nothing until
                // conversation is non-null.
                SupportChatPhase.READY -> SupportConversationPane(
                    viewModel = viewModel,
                    uiState = uiState,
                    listState = listState,
                    emptyTitle = "No messages yet",
                    emptyMessage = if (uiState.readOnly) {
                        "Messages between the member and support will appear here."
                    } else {
                        "Send the member a message to get started."
                    },
                    header = {
                        uiState.conversation?.let { info ->
                            MemberHeader(
                                conversation = info,
                                canClose = uiState.canClose,
                                isClosing = uiState.isClosing,
                                onCloseClick = { confirmClose = true },
                            )
                        }
                    },
                )

                // The Retry action re-runs viewModel.load. When the session has expired, the label
                // is null and no retry is offered.
                SupportChatPhase.LOAD_FAILED -> CenteredMessage(
                    title = "Couldn't open this conversation",
                    message = uiState.loadError,
                    // No retry action once the session has expired.
                    actionLabel = if (uiState.sessionExpired) null else "Retry",
                    onAction = viewModel::load,
                )

                else -> CenteredLoading()
            }
        }
    }

    // The dialog sits outside the Scaffold. Confirming clears the flag before calling
    // closeConversation, so the dialog disappears at once and the header shows progress through
    // isClosing.
    if (confirmClose) {
        AlertDialog(
            onDismissRequest = { confirmClose = false },
            title = { Text("Close conversation?") },
            text = { Text("This conversation will be marked as closed.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmClose = false
                        viewModel.closeConversation()
                    },
                ) { Text("Close") }
            },
            dismissButton = {
                TextButton(onClick = { confirmClose = false }) { Text("Cancel") }
            },
        )
    }
}

/** Who you're talking to, the conversation status and, when allowed, the close action. */
@Composable
private fun MemberHeader(
    conversation: SupportConversationUi,
    canClose: Boolean,
    isClosing: Boolean,
    onCloseClick: () -> Unit,
) {
    // Returns early with no card when the conversation has no member, even though the screen's
    // state holds a conversation.
    val member = conversation.member ?: return

    OrderCard(modifier = Modifier.padding(horizontal = ScreenHorizontalPadding, vertical = 8.dp)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            MemberAvatar(name = member.name)
            Spacer(modifier = Modifier.width(12.dp))
            // The weight makes this column take the remaining width, which pushes the status chip
            // to the row's end. A long name is cut to one ellipsized line.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = member.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = member.mobileNumber,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // If DisplayFormat.day returns an empty string, the raw memberSince value is shown
                // instead, so the line never reads just "Member since ".
                Text(
                    text = "Member since ${DisplayFormat.day(member.memberSince).ifEmpty { member.memberSince }}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The chip reflects isOpen independently of canClose, so a closed conversation still
            // shows its status.
            ConversationStatusChip(isOpen = conversation.isOpen)
        }

        // The close row appears only when the view model grants canClose. The weighted spacer
        // pushes the action to the right edge.
        if (canClose) {
            Row(
                modifier = Modifier.padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(modifier = Modifier.weight(1f))
                // While a close is in flight, a small spinner replaces the button, so a second
                // close cannot be requested.
                if (isClosing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    TextButton(onClick = onCloseClick) {
                        Text("Close conversation", color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
    }
}

/**
 * Draws a gradient circle with the name's initial centred in white. The sizeDp parameter sets the
 * diameter in dp, 44 by default.
 */
@Composable
fun MemberAvatar(name: String, sizeDp: Int = 44) {
    Box(
        modifier = Modifier
            .size(sizeDp.dp)
            .background(
                brush = Brush.linearGradient(listOf(HawkIndigo, HawkVioletBlue)),
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Trims, takes the first character and uppercases it. For example, "  ana" becomes "A",
        // while a blank name gives "" and falls back to the bullet.
        val initial = name.trim().take(1).uppercase()
        Text(
            text = initial.ifEmpty { "•" },
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = Color.White,
        )
    }
}

/** "Open" or "Closed" pill. */
@Composable
internal fun ConversationStatusChip(isOpen: Boolean) {
    // Open uses the primary colour and Closed uses the muted variant. The same colour at 12% alpha
    // tints the pill background, and RoundedCornerShape(50) rounds the ends fully.
    val color = if (isOpen) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    Text(
        text = if (isOpen) "Open" else "Closed",
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        color = color,
        modifier = Modifier
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}
