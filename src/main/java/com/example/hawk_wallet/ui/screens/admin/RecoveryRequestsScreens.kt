/*
 * Builds the admin screens for password recovery requests: a filterable, searchable list, and a
 * detail view where a reviewer approves or rejects one request. Both screens collect a view
 * model's state flow and call its refresh once when first composed. They pass the view model's
 * methods down as callbacks, so user actions go up to the view model and the redrawn state comes
 * back down. On the detail screen the approve, reject and temporary-password dialogs are driven
 * only by flags and values in that state, and the view model's dismiss and clear methods are what
 * close them. API records become the screen model through a mapping extension, and an issued
 * temporary password can be copied to the clipboard marked as sensitive.
 */
package com.example.hawk_wallet.ui.screens.admin

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.example.hawk_wallet.data.remote.model.RecoveryRequestDto
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.theme.HawkCoral
import com.example.hawk_wallet.ui.theme.HawkEmerald
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Base texts for the recovery list. The list screen copies them and swaps only the empty-state
 * title and message when a filter other than ALL is active.
 */
private val RECOVERY_TEXTS = AdminListTexts(
    title = "Password Recovery",
    searchHint = "Name or mobile number",
    emptyTitle = "No recovery requests",
    emptyMessage = "Forgot-password requests from the app appear here for review.",
    errorTitle = "Couldn't load recovery requests",
)

/** Error codes meaning the request is no longer pending. */
internal val NO_LONGER_PENDING_CODES = setOf(
    "recovery_already_reviewed",
    "recovery_request_expired",
    "recovery_request_not_found",
)

/** Maps the API DTO to the screen model. */
fun RecoveryRequestDto.toUi() = RecoveryRequestUi(
    id = id,
    userId = user.id,
    userName = user.name,
    userMobile = user.mobile_number ?: user.mobile_number_masked,
    userRole = user.role,
    userActive = user.is_active,
    userVerified = user.is_verified,
    status = status,
    requestedAt = requested_at,
    requestIp = request_ip,
    reviewedAt = reviewed_at,
    reviewedByName = reviewed_by?.name,
    verificationMethod = verification_method,
    verificationNote = verification_note,
    rejectionReason = rejection_reason,
    completedAt = completed_at,
    temporaryPasswordState = temporary_password_state,
    temporaryPasswordExpiresAt = temporary_password_expires_at,
)

/**
 * Turns a temporary-password state code into text for the reviewer. A code not listed here is
 * returned unchanged, so an unknown state still shows as its raw code rather than a blank line.
 */
internal fun temporaryPasswordStateLabel(state: String): String = when (state) {
    "IN_USE" -> "Used to sign in; new password not set yet"
    "ISSUED" -> "Issued, not used yet"
    "EXPIRED" -> "Expired unused"
    "INVALIDATED" -> "Cancelled"
    "COMPLETED" -> "New password set"
    else -> state
}

/**
 * On the list screen each card opens the detail screen by passing the request's id to
 * onRequestClick. The same id is handed to the scaffold as each item's key.
 */
@Composable
fun RecoveryRequestsScreen(
    viewModel: RecoveryRequestsViewModel,
    onBackClick: () -> Unit,
    onRequestClick: (id: Long) -> Unit,
) {
    // Reading through the delegated state recomposes this screen each time the view model emits a
    // new list state.
    val uiState by viewModel.uiState.collectAsState()

    // Because the key is Unit, refresh runs once when the screen enters composition and not on
    // every recomposition. It runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) { viewModel.refresh() }

    val state = uiState
    AdminListScaffold(
        state = state,
        texts = if (state.filter == RecoveryFilter.ALL) {
            RECOVERY_TEXTS
        } else {
            RECOVERY_TEXTS.copy(
                emptyTitle = "No ${state.filter.label.lowercase()} recovery requests",
                emptyMessage = "Nothing here for this filter. Check the other filters or All.",
            )
        },
        filters = RecoveryFilter.entries,
        filterLabel = { it.label },
        onBackClick = onBackClick,
        onFilterSelect = viewModel::selectFilter,
        onSearchInputChange = viewModel::onSearchInputChange,
        onSearch = viewModel::submitSearch,
        onClearSearch = viewModel::clearSearch,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        itemKey = { it.id },
    ) { request ->
        OrderCard(modifier = Modifier.clickable { onRequestClick(request.id) }) {
            // The body is drawn inside OrderCard, whose whole surface is made clickable by the
            // modifier above.
            RecoveryRequestCardBody(request)
        }
    }
}

/**
 * The three dialogs are composed before the content, and each one is present only while its part
 * of the state says so.
 */
@Composable
fun RecoveryRequestDetailScreen(
    viewModel: RecoveryRequestDetailViewModel,
    onBackClick: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()

    // As on the list screen, the Unit key makes this refresh run once per entry into composition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    val state = uiState
    // The request is read into a local val so that the null check below smart-casts it to non-null
    // for the approve dialog's userName.
    val request = state.request
    // Approve needs both its open flag and a loaded request, because the dialog shows the user's
    // name. If the flag is set before the request has loaded, nothing is shown.
    if (state.approveOpen && request != null) {
        ApproveRecoveryDialog(
            uiState = state,
            userName = request.userName,
            onMethodSelect = viewModel::selectMethod,
            onNoteChange = viewModel::onNoteChange,
            onOwnershipConfirmedChange = viewModel::onOwnershipConfirmedChange,
            onConfirm = viewModel::approve,
            onDismiss = viewModel::dismissDialogs,
        )
    }
    // The reject dialog does not use the request, so it shows on its flag alone.
    if (state.rejectOpen) {
        ReviewReasonDialog(
            title = "Reject recovery request?",
            text = "No temporary password is issued and the account's password stays as it is.",
            reason = state.rejectReason,
            reasonError = state.rejectReasonError,
            confirmLabel = "Reject",
            isSubmitting = state.isSubmitting,
            error = state.actionError,
            onReasonChange = viewModel::onRejectReasonChange,
            onConfirm = viewModel::reject,
            onDismiss = viewModel::dismissDialogs,
        )
    }
    // The password dialog appears whenever the state holds an issued password, whatever the other
    // dialogs are doing. Only clearIssuedPassword, called from Done, takes it away.
    state.issued?.let { issued ->
        TemporaryPasswordDialog(issued = issued, onDone = viewModel::clearIssuedPassword)
    }

    RecoveryRequestDetailContent(
        uiState = state,
        onBackClick = onBackClick,
        onRefresh = viewModel::refresh,
        onApprove = viewModel::openApprove,
        onReject = viewModel::openReject,
        onMessageShown = viewModel::messageShown,
    )
}

/**
 * Stateless body of the detail screen. It takes plain state and callbacks, so the preview can draw
 * it without a view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RecoveryRequestDetailContent(
    uiState: RecoveryRequestDetailUiState,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onMessageShown: () -> Unit,
) {
    val request = uiState.request
    // The host is remembered so it survives recompositions and a snackbar already on screen is not
    // lost.
    val snackbarHostState = remember { SnackbarHostState() }
    // The effect is keyed on the message text, so each new message restarts it. The same text
    // shown twice in a row only plays again if the message passes through null in between, which
    // takes this block out of composition.
    uiState.message?.let { message ->
        LaunchedEffect(message) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so
            // onMessageShown runs only after it has gone. If the effect is cancelled first,
            // onMessageShown is skipped.
            snackbarHostState.showSnackbar(message)
            onMessageShown()
        }
    }

    Scaffold(
        topBar = {
            HawkBackTopBar(title = "Password Recovery", onBackClick = onBackClick)
        },
        bottomBar = {
            if (request != null && request.isPending) {
                // The Approve and Reject bar appears only for a loaded request that is still
                // pending.
                ReviewActionBar(
                    approveLabel = "Approve",
                    rejectLabel = "Reject",
                    onApprove = onApprove,
                    onReject = onReject,
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        when {
            // An error while no request is loaded shows a retry message. Once a request is loaded,
            // a later error does not replace the body in this branch.
            request == null && uiState.error != null -> CenteredMessage(
                title = "Couldn't load this request",
                message = uiState.error,
                actionLabel = "Retry",
                onAction = onRefresh,
                modifier = Modifier.padding(innerPadding),
            )
            // No request and no error is treated as still loading.
            request == null -> CenteredLoading(modifier = Modifier.padding(innerPadding))
            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize(),
            ) {
                // Pull-to-refresh calls onRefresh, and its indicator follows uiState.isLoading
                // rather than any local flag.
                RecoveryRequestDetailBody(uiState = uiState, request = request)
            }
        }
    }
}

/**
 * Adapts the detail state to the generic ownership dialog. For the shown error it prefers
 * approveError and falls back to actionError.
 */
@Composable
private fun ApproveRecoveryDialog(
    uiState: RecoveryRequestDetailUiState,
    userName: String,
    onMethodSelect: (VerificationMethod) -> Unit,
    onNoteChange: (String) -> Unit,
    onOwnershipConfirmedChange: (Boolean) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    OwnershipVerificationDialog(
        title = "Approve password recovery",
        userName = userName,
        method = uiState.method,
        note = uiState.note,
        ownershipConfirmed = uiState.ownershipConfirmed,
        error = uiState.approveError ?: uiState.actionError,
        isSubmitting = uiState.isSubmitting,
        onMethodSelect = onMethodSelect,
        onNoteChange = onNoteChange,
        onOwnershipConfirmedChange = onOwnershipConfirmedChange,
        onConfirm = onConfirm,
        onDismiss = onDismiss,
    )
}

/**
 * Asks how the reviewer verified the account holder. The confirm button stays
 * disabled until the ownership attestation is ticked.
 */
@Composable
fun OwnershipVerificationDialog(
    title: String,
    userName: String,
    method: VerificationMethod?,
    note: String,
    ownershipConfirmed: Boolean,
    error: String?,
    isSubmitting: Boolean,
    onMethodSelect: (VerificationMethod) -> Unit,
    onNoteChange: (String) -> Unit,
    onOwnershipConfirmedChange: (Boolean) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // onDismissRequest is always onDismiss. isSubmitting turns off the two buttons, the radio
    // rows, the note field and the checkbox row.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = !isSubmitting && ownershipConfirmed,
            ) {
                // While submitting, the confirm button shows a spinner in place of its label and
                // is also disabled.
                ConfirmLabel(inFlight = isSubmitting)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Cancel") } },
        title = { Text(title) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text(
                    text = "How did you verify that you're speaking with $userName, the account holder?",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(8.dp))
                // There is one radio row per VerificationMethod entry. The whole row is the
                // selectable target and reports the RadioButton role, so the RadioButton below
                // gets a null onClick and the row holds the only click handler.
                VerificationMethod.entries.forEach { option ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = method == option,
                                enabled = !isSubmitting,
                                role = Role.RadioButton,
                                onClick = { onMethodSelect(option) },
                            )
                            .padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = method == option, onClick = null)
                        Spacer(Modifier.width(8.dp))
                        Text(text = option.label, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                Spacer(Modifier.height(8.dp))
                // The label says the note is required only when the selected method's needsNote is
                // true. With no method chosen it reads as optional. This dialog only labels the
                // field and does not check the note.
                OutlinedTextField(
                    value = note,
                    onValueChange = onNoteChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSubmitting,
                    label = {
                        Text(
                            if (method?.needsNote == true) {
                                "Describe how you verified the user (required)"
                            } else {
                                "Note (optional)"
                            },
                        )
                    },
                    supportingText = {
                        Text("Be specific enough for an audit reader to understand how you confirmed identity.")
                    },
                    maxLines = 4,
                    minLines = 2,
                )
                // This follows the same pattern as the radio rows. The row is toggleable with the
                // Checkbox role, and the Checkbox has no handler of its own.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .toggleable(
                            value = ownershipConfirmed,
                            enabled = !isSubmitting,
                            role = Role.Checkbox,
                            onValueChange = onOwnershipConfirmedChange,
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = ownershipConfirmed, onCheckedChange = null)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "I verified ownership of this account. Knowing the mobile number, an order ID or a UTR alone is not proof.",
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The error is shown in coral under the checkbox, and only when one is passed in.
                if (error != null) {
                    Text(
                        text = error,
                        modifier = Modifier.padding(top = 8.dp),
                        color = HawkCoral,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}

/** List-card body of one recovery request: who asked, when, and its status tags. */
@Composable
private fun RecoveryRequestCardBody(request: RecoveryRequestUi) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The initial avatar is 40 dp, with 12 dp to the text column, which takes the remaining
        // width through its weight.
        UserInitial(name = request.userName, size = 40.dp)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = request.userName,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The mobile value comes from the mapping, which uses the full number when present and
            // the masked one otherwise.
            MemberLine(request.userMobile, "Requested ${DisplayFormat.day(request.requestedAt)}")
        }
    }
    // Status tags sit in a flow below the name row, 10 dp under it.
    TagFlow(modifier = Modifier.padding(top = 10.dp)) { RecoveryRequestTagsContent(request) }
}

/** Confirm-button content: a spinner while the approval is in flight, else its label. */
@Composable
private fun ConfirmLabel(inFlight: Boolean) {
    // The spinner is 18 dp with a 2 dp stroke so it fits the text button's height. Otherwise the
    // label is a fixed "Approve".
    if (inFlight) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    } else {
        Text("Approve", fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Shows the one-time temporary password. SecureFlagPolicy.SecureOn sets the secure window flag on
 * the dialog, so it is kept out of screenshots and screen recordings. Back press and outside taps
 * are turned off, so only Done leaves the dialog.
 */
@Composable
private fun TemporaryPasswordDialog(issued: IssuedTemporaryPassword, onDone: () -> Unit) {
    val context = LocalContext.current
    // Keyed on issued, so the copied flag goes back to false when a different issued password is
    // shown.
    var copied by remember(issued) { mutableStateOf(false) }
    AlertDialog(
        // Only Done closes the dialog; the password can't be shown again.
        onDismissRequest = {},
        confirmButton = { TextButton(onClick = onDone) { Text("Done") } },
        dismissButton = {
            TextButton(
                onClick = { copied = copySensitiveText(context, "Temporary password", issued.password) },
            ) { Text("Copy") }
        },
        title = { Text("Temporary Password") },
        text = {
            Column {
                // The expiry text is formatted from issued.expiresAt through
                // DisplayFormat.dateTime.
                Text(
                    text = "Read this to ${issued.userName} only through the verified channel. " +
                        "It works once and expires ${DisplayFormat.dateTime(issued.expiresAt)}.",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.height(16.dp))
                // The password is shown large, in monospace with extra letter spacing, on a
                // rounded surfaceVariant panel so each character is easy to read aloud.
                Text(
                    text = issued.password,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
                        .padding(vertical = 14.dp),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontFamily = FontFamily.Monospace,
                        letterSpacing = 2.sp,
                    ),
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The copied notice appears only after copySensitiveText returned true. It stays
                // until the dialog leaves composition or issued changes.
                if (copied) {
                    Text(
                        text = "Password copied",
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = HawkEmerald,
                    )
                }
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "It can't be shown again. Don't write it down, message it or store it anywhere. " +
                        "Letters are case-sensitive.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            securePolicy = SecureFlagPolicy.SecureOn,
        ),
    )
}

/** Copies [text] to the clipboard with the entry marked sensitive; false when no clipboard is available. */
private fun copySensitiveText(context: Context, label: String, text: String): Boolean {
    // getSystemService with a class returns null when the service is not available. In that case
    // the function returns false and the copied notice stays hidden.
    val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return false
    val clip = ClipData.newPlainText(label, text)
    // The extras are set on the clip's description before setPrimaryClip, so the sensitive marker
    // goes with the clip.
    clip.description.extras = PersistableBundle().apply {
        // ClipDescription.EXTRA_IS_SENSITIVE only exists from API 33 (TIRAMISU), so older releases
        // write the same extra under its literal key string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
        } else {
            putBoolean("android.content.extra.IS_SENSITIVE", true)
        }
    }
    // The clip replaces the current primary clip, and true tells the caller to show the copied
    // notice.
    clipboard.setPrimaryClip(clip)
    return true
}

/**
 * Draws the detail content with a default-constructed state and no-op callbacks, so no view model
 * is needed.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun RecoveryRequestDetailPreview() {
    Hawk_WalletTheme {
        RecoveryRequestDetailContent(
            uiState = RecoveryRequestDetailUiState(),
            onBackClick = {},
            onRefresh = {},
            onApprove = {},
            onReject = {},
            onMessageShown = {},
        )
    }
}
