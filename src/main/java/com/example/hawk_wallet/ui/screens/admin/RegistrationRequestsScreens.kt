/*
 * Builds the admin screens for reviewing website registration requests: a filterable, searchable
 * list and a detail screen where each request is approved or rejected. The list screen passes its
 * ViewModel's state into AdminListScaffold, with empty-state wording picked for the active filter,
 * and each card sends its id to the caller so the caller can open the detail screen. The detail
 * screen reads its ViewModel's flags to decide which decision dialog to draw. It then hands
 * everything else to a stateless content composable, which shows an error, a spinner or the body,
 * and shows the action bar only for pending requests. Both screens ask their ViewModel to refresh
 * when they enter composition. Shared helpers map the DTO to the UI model, pick status colours and
 * labels, and validate rejection reasons.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.data.remote.model.RegistrationRequestDto
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.PrimaryActionButton
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkAmber
import com.example.hawk_wallet.ui.theme.hawkCoral
import com.example.hawk_wallet.ui.theme.hawkEmerald
import com.example.hawk_wallet.ui.theme.hawkIndigo

/**
 * Base wording for the registration list; each filter copies it and replaces only what it needs.
 */
private val REGISTRATION_TEXTS = AdminListTexts(
    title = "Registrations",
    searchHint = "Name or mobile number",
    emptyTitle = "No registration requests",
    emptyMessage = "Sign-ups from the website appear here for approval.",
    errorTitle = "Couldn't load registrations",
)

/** Empty-state wording for each [RegistrationFilter]; fields not given keep the generic wording. */
internal fun registrationListTexts(filter: RegistrationFilter): AdminListTexts = when (filter) {
    // copy keeps title, searchHint and errorTitle from REGISTRATION_TEXTS and overrides only the
    // empty-state fields.
    RegistrationFilter.PENDING -> REGISTRATION_TEXTS.copy(
        emptyTitle = "No pending registrations",
        emptyMessage = "Website sign-ups waiting for approval appear here. Check " +
            "Approved, Rejected or All for earlier ones. Accounts created in older app " +
            "versions appear under Users → Unverified instead.",
    )
    RegistrationFilter.APPROVED -> REGISTRATION_TEXTS.copy(
        emptyTitle = "No approved registrations",
        emptyMessage = "Registrations you approve appear here.",
    )
    RegistrationFilter.REJECTED -> REGISTRATION_TEXTS.copy(
        emptyTitle = "No rejected registrations",
        emptyMessage = "Registrations you reject appear here.",
    )
    // ALL does not set emptyTitle, so it keeps the generic "No registration requests" title and
    // replaces only the message.
    RegistrationFilter.ALL -> REGISTRATION_TEXTS.copy(
        emptyMessage = "No one has registered on the website yet. Accounts created in older " +
            "app versions appear under Users → Unverified instead.",
    )
}

/**
 * Pending/reviewed registration requests (web self-signups). Only pending rows are actionable;
 * the filter chips let admins see reviewed requests too. Tapping a row opens the
 * detail screen where the approve/reject decision is made.
 */
@Composable
fun RegistrationRequestsScreen(
    viewModel: RegistrationRequestsViewModel,
    onBackClick: () -> Unit,
    onRequestClick: (Long) -> Unit,
) {
    // collectAsState recomposes this screen on each new state, so the texts and rows below always
    // follow the current filter and page.
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on Unit, so refresh runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refresh() }
    // texts is derived from uiState.filter, so switching chips also switches the empty-state
    // wording. Keying items by id keeps each row's identity stable when pages are appended or the
    // list is refreshed.
    AdminListScaffold(
        state = uiState,
        texts = registrationListTexts(uiState.filter),
        filters = RegistrationFilter.entries,
        filterLabel = RegistrationFilter::label,
        onBackClick = onBackClick,
        onFilterSelect = viewModel::selectFilter,
        onSearchInputChange = viewModel::onSearchInputChange,
        onSearch = viewModel::submitSearch,
        onClearSearch = viewModel::clearSearch,
        onRefresh = viewModel::refresh,
        onLoadMore = viewModel::loadMore,
        itemKey = RegistrationRequestUi::id,
    ) { request ->
        RegistrationRequestCard(request = request, onClick = { onRequestClick(request.id) })
    }
}

/**
 * One list row: an initial avatar, the name and masked mobile with the submission day, and the
 * status tags underneath.
 */
@Composable
private fun RegistrationRequestCard(request: RegistrationRequestUi, onClick: () -> Unit) {
    OrderCard(
        modifier = Modifier.clickable(onClick = onClick),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserInitial(name = request.name, size = 40.dp)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the column whatever width the avatar and spacer leave, so a long
            // name is ellipsized on one line instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = request.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // DisplayFormat.day turns the raw submittedAt string into the day shown after
                // "Submitted".
                MemberLine(
                    request.mobileMasked,
                    "Submitted ${DisplayFormat.day(request.submittedAt)}",
                )
            }
        }
        // The tags sit below the avatar row, spanning the full card width and wrapping as needed.
        TagFlow(modifier = Modifier.padding(top = 10.dp)) { RegistrationRequestCardTags(request) }
    }
}

/**
 * Registration-request detail with the approve/reject decision. Both decisions confirm first,
 * and rejection additionally collects a reason.
 */
@Composable
fun RegistrationRequestDetailScreen(
    viewModel: RegistrationRequestDetailViewModel,
    onBackClick: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    // As on the list screen, the detail is reloaded once per entry into composition.
    LaunchedEffect(Unit) { viewModel.refresh() }

    val request = state.request
    // The approve dialog needs a loaded request because its text uses the applicant's name and
    // referrer. The reject dialog below uses fixed text, so it checks only rejectOpen.
    if (state.confirmApprove && request != null) {
        // Example: referrerName "Tarun Mehta" gives ", referred by Tarun Mehta". A null referrer
        // makes let return null, and orEmpty turns that into "", so the sentence simply ends after
        // the name.
        val referrerNote = request.referrerName?.let { ", referred by $it" }.orEmpty()
        // isSubmitting disables both buttons during the call, and actionError shows a failed
        // decision inside the dialog rather than closing it.
        ReviewConfirmDialog(
            title = "Approve registration?",
            text = "This creates a member account for ${request.name}$referrerNote. They can " +
                "then sign in with the password they chose on the website.",
            confirmLabel = "Approve",
            destructive = false,
            isSubmitting = state.isSubmitting,
            error = state.actionError,
            onConfirm = viewModel::approve,
            onDismiss = viewModel::dismissDialogs,
        )
    }
    if (state.rejectOpen) {
        // The reason text and its inline error both come from state, so the dialog shows what the
        // ViewModel last stored through onRejectReasonChange.
        ReviewReasonDialog(
            title = "Reject registration?",
            text = "No account is created. The applicant can submit a new registration later.",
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

    // The dialogs are drawn by this composable, not by the content, so the content only raises
    // intents through openApprove and openReject.
    RegistrationRequestDetailContent(
        uiState = state,
        onBackClick = onBackClick,
        onRefresh = viewModel::refresh,
        onApprove = viewModel::openApprove,
        onReject = viewModel::openReject,
        onMessageShown = viewModel::messageShown,
    )
}

/**
 * Stateless scaffold for the registration detail screen. Split from
 * [RegistrationRequestDetailScreen] so previews can render it without a ViewModel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RegistrationRequestDetailContent(
    uiState: RegistrationRequestDetailUiState,
    onBackClick: () -> Unit,
    onRefresh: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit,
    onMessageShown: () -> Unit,
) {
    val request = uiState.request
    // remember keeps one SnackbarHostState across recompositions, so a snackbar that is showing is
    // not lost when state changes.
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the message. A new message cancels any snackbar still running and starts a new one.
    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is
    // onMessageShown called. Clearing the message through onMessageShown lets the same text show
    // again later, because the key passes through null first.
    LaunchedEffect(uiState.message) {
        uiState.message?.let { message ->
            snackbarHostState.showSnackbar(message)
            onMessageShown()
        }
    }

    Scaffold(
        topBar = { HawkBackTopBar(title = "Registration", onBackClick = onBackClick) },
        bottomBar = {
            // Only pending requests are actionable; a decided request is read-only.
            if (request != null && request.isPending) {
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
        val contentModifier = Modifier.padding(innerPadding)
        // The order of the branches matters. The error screen appears only when no request has
        // been loaded yet; once a request is present, a failed refresh keeps the body visible.
        when {
            request == null && uiState.error != null -> CenteredMessage(
                title = "Couldn't load this registration",
                message = uiState.error,
                modifier = contentModifier,
                actionLabel = "Retry",
                onAction = onRefresh,
            )
            // No request and no error means the first load is still running.
            request == null -> CenteredLoading(modifier = contentModifier)
            else -> PullToRefreshBox(
                isRefreshing = uiState.isLoading,
                onRefresh = onRefresh,
                modifier = contentModifier.fillMaxSize(),
            ) {
                // The body is reached only in the else branch, so request is non-null here.
                RegistrationRequestDetailBody(state = uiState, request = request)
            }
        }
    }
}

/** Bottom action bar with equal-weight Approve/Reject actions. */
@Composable
internal fun ReviewActionBar(
    approveLabel: String,
    rejectLabel: String,
    onApprove: () -> Unit,
    onReject: () -> Unit,
) {
    // The background is applied before navigationBarsPadding, so it also fills the system
    // navigation-bar area while the buttons stay above it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .navigationBarsPadding()
            .padding(horizontal = screenHorizontalPadding, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Reject is outlined in coral on the left and Approve is the primary button on the right.
        // weight(1f) on each gives them equal widths.
        OutlinedButton(
            onClick = onReject,
            modifier = Modifier
                .weight(1f)
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
            border = BorderStroke(1.dp, hawkCoral),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = hawkCoral),
        ) {
            Text(rejectLabel, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        }
        PrimaryActionButton(text = approveLabel, onClick = onApprove, modifier = Modifier.weight(1f))
    }
}

/** A confirm-only dialog for review decisions. */
@Composable
fun ReviewConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String,
    destructive: Boolean,
    isSubmitting: Boolean,
    error: String?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The Cancel and confirm buttons are disabled while submitting. onDismissRequest is not gated,
    // so a back press or outside tap still calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = !isSubmitting,
                colors = if (destructive) {
                    // A destructive decision tints the confirm label coral; otherwise the default
                    // text-button colours are used.
                    ButtonDefaults.textButtonColors(contentColor = hawkCoral)
                } else {
                    ButtonDefaults.textButtonColors()
                },
            ) {
                Text(confirmLabel)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Cancel") }
        },
        title = { Text(title) },
        text = {
            Column {
                Text(text = text, style = MaterialTheme.typography.bodyMedium)
                // A failed submission is shown under the explanation text, so the dialog stays
                // open with the error visible.
                if (error != null) {
                    Text(
                        text = error,
                        modifier = Modifier.padding(top = 8.dp),
                        color = hawkCoral,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}

/**
 * Review-decision dialog that collects a reason, showing [reasonError] inline under the field.
 */
@Composable
fun ReviewReasonDialog(
    title: String,
    text: String,
    reason: String,
    reasonError: String?,
    confirmLabel: String,
    isSubmitting: Boolean,
    error: String?,
    onReasonChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Unlike ReviewConfirmDialog, the confirm button here is always coral.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = !isSubmitting,
                colors = ButtonDefaults.textButtonColors(contentColor = hawkCoral),
            ) {
                Text(confirmLabel)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("Cancel") }
        },
        title = { Text(title) },
        text = {
            Column {
                Text(text = text, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.height(12.dp))
                // The field is disabled while submitting, so the reason can't change mid-call.
                // isError and supportingText both follow reasonError; when it is null, the
                // supporting slot draws nothing. The field grows from two lines to four, then
                // scrolls.
                OutlinedTextField(
                    value = reason,
                    onValueChange = onReasonChange,
                    label = { Text("Reason") },
                    isError = reasonError != null,
                    supportingText = { reasonError?.let { Text(it) } },
                    enabled = !isSubmitting,
                    minLines = 2,
                    maxLines = 4,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The action error sits below the reason's own inline error, keeping validation
                // and submission failures apart.
                if (error != null) {
                    Text(
                        text = error,
                        modifier = Modifier.padding(top = 4.dp),
                        color = hawkCoral,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )
}

/**
 * A null referrer leaves referrerName, referrerMobileMasked and referrerActive all null. So a
 * null referrerActive means there is no referrer, not an inactive one.
 */
internal fun RegistrationRequestDto.toUi() = RegistrationRequestUi(
    id = id,
    name = name,
    mobileMasked = mobile_number_masked,
    status = status,
    submittedAt = submitted_at,
    requestIp = request_ip,
    referralCode = referral_code_submitted,
    referrerName = referrer?.name,
    referrerMobileMasked = referrer?.mobile_number_masked,
    referrerActive = referrer?.is_active,
    reviewedAt = reviewed_at,
    reviewedByName = reviewed_by?.name,
    rejectionReason = rejection_reason,
    createdUserId = created_user_id,
)

/** Badge colour for a review status. */
@Composable
internal fun reviewStatusColor(status: String): Color = when (status) {
    "PENDING" -> hawkAmber
    "REJECTED" -> hawkCoral
    "COMPLETED" -> hawkIndigo
    "APPROVED" -> hawkEmerald
    else -> MaterialTheme.colorScheme.onSurfaceVariant
}

/**
 * Lowercases the whole status and then capitalises the first character; for example "PENDING"
 * becomes "Pending" and "COMPLETED" becomes "Completed". Kotlin's lowercase and uppercase are
 * locale-independent, so the result does not change with device language.
 */
internal fun reviewStatusLabel(status: String): String =
    status.lowercase().replaceFirstChar { it.uppercase() }

/** Maximum rejection-reason length the UI accepts (trimmed). */
const val REVIEW_REASON_MAX_LENGTH = 500

/**
 * Returns an inline error for [reason] (blank rejected, trimmed length at most
 * [REVIEW_REASON_MAX_LENGTH]), or null when it is valid.
 */
fun reviewReasonError(reason: String): String? {
    // The checks run on the trimmed text. Whitespace-only input becomes empty and gets "Enter a
    // reason.", and surrounding spaces don't count toward the limit.
    val trimmed = reason.trim()
    return when {
        trimmed.isBlank() -> "Enter a reason."
        // Example: a 500-character trimmed reason passes and 501 characters fails. "  no reply  "
        // trims to 8 characters and is valid.
        trimmed.length > REVIEW_REASON_MAX_LENGTH ->
            "Keep the reason under $REVIEW_REASON_MAX_LENGTH characters."
        else -> null
    }
}

/**
 * Two error-code strings checked by membership; the match is exact and case-sensitive.
 */
internal val ALREADY_REVIEWED_CODES = setOf(
    "registration_already_reviewed",
    "registration_request_not_found",
)

// region Previews

internal fun previewRegistration(status: String = "PENDING") = RegistrationRequestUi(
    id = 12L,
    name = "Nila Varma",
    mobileMasked = "******3210",
    status = status,
    submittedAt = "2026-10-21T09:00:00Z",
    requestIp = "203.0.113.7",
    referralCode = "K7QM2XPA",
    referrerName = "Tarun Mehta",
    referrerMobileMasked = "******7788",
    referrerActive = true,
    reviewedAt = null,
    reviewedByName = null,
    rejectionReason = "",
    createdUserId = null,
)

/**
 * Pending status makes the action bar appear. reviewReasonError on this non-blank 27-character
 * reason returns null, so no inline error is set.
 */
@Preview(showBackground = true, name = "Registration detail · pending page one")
@Composable
private fun RegistrationRequestDetailPreview() {
    Hawk_WalletTheme {
        // The stateless content renders here with plain lambdas, needing no ViewModel.
        RegistrationRequestDetailContent(
            uiState = RegistrationRequestDetailUiState(
                request = previewRegistration(),
                rejectOpen = true,
                rejectReason = "Mobile number not reachable",
                rejectReasonError = reviewReasonError("Mobile number not reachable"),
            ),
            onBackClick = {},
            onRefresh = {},
            onApprove = {},
            onReject = {},
            onMessageShown = {},
        )
    }
}

// endregion
