/*
 * Compose screens for account recovery, in two steps: a form that sends a mobile number to a view
 * model, and a form that sets a new password after signing in with a temporary password. Each step
 * has a stateful entry composable that collects its view model's uiState flow and passes plain
 * state plus callbacks into a stateless Content composable, which the previews at the end call
 * directly. Shared private helpers (scaffold, heading, info panel, primary button, icons) give
 * both steps the same layout. The set-password entry also owns leaving: back presses go through a
 * confirmation dialog when needed, and every exit calls abandon on the view model before onLeave
 * receives a fixed notice.
 */
package com.example.hawk_wallet.ui.screens.auth.forgot

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.AuthPasswordField
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Notice handed to onLeave by every exit through leave in SetNewPasswordScreen: back press, the
 * dialog's confirm button, and the start-again buttons.
 */
private const val LEFT_WITHOUT_PASSWORD_NOTICE =
    "Your password was not changed. Use Forgot Password to request recovery again."

/**
 * Only wires the view model to the stateless content; going back is left entirely to the caller
 * through onBackClick.
 */
@Composable
fun ForgotPasswordScreen(
    viewModel: ForgotPasswordViewModel,
    onBackClick: () -> Unit
) {
    // collectAsState recomposes this screen each time the view model emits a new state, so the
    // form always shows the latest mobile number, errors and sending flag.
    val uiState by viewModel.uiState.collectAsState()
    ForgotPasswordContent(
        uiState = uiState,
        onMobileNumberChange = viewModel::onMobileNumberChange,
        onSubmitClick = viewModel::submit,
        onBackClick = onBackClick,
    )
}

/**
 * Holds no state of its own, so previews can render any ForgotPasswordUiState without a view
 * model.
 */
@Composable
internal fun ForgotPasswordContent(
    uiState: ForgotPasswordUiState,
    onMobileNumberChange: (String) -> Unit,
    onSubmitClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    AuthStepScaffold(
        title = "Forgot Password",
        onBackClick = onBackClick,
    ) {
        val confirmation = uiState.confirmation
        // A non-null confirmation swaps the whole form for the success view, so the submit button
        // is gone and the request cannot be sent again from this screen.
        if (confirmation != null) {
            StepHeading(
                title = "Request received",
                subtitle = confirmation,
            )
            InfoPanel(icon = { InfoIcon() }, lines = listOf(
                "An administrator will contact you on your registered mobile number to confirm it's you.",
                "Once confirmed, they'll give you a temporary password. It works once and expires after a short time.",
                "Sign in with it and you'll be asked to choose a new password straight away.",
            ))
            Spacer(Modifier.height(28.dp))
            // Uses the same onBackClick as the top bar arrow, so both ways out lead to the same
            // place.
            PrimaryAuthButton(
                text = "Back to Sign In",
                isLoading = false,
                onClick = onBackClick,
            )
        } else {
            RecoveryRequestForm(
                uiState = uiState,
                onMobileNumberChange = onMobileNumberChange,
                onSubmitClick = onSubmitClick,
            )
        }
    }
}

/**
 * Renders the request form: mobile field, optional general error, safety notice and submit button,
 * in that order.
 */
@Composable
private fun RecoveryRequestForm(
    uiState: ForgotPasswordUiState,
    onMobileNumberChange: (String) -> Unit,
    onSubmitClick: () -> Unit,
) {
    Column {
        StepHeading(
            title = "Recover your account",
            subtitle = "Enter the mobile number of your account. An administrator will verify it's you and help you sign in again.",
        )

        // The field is controlled: it shows uiState.mobileNumber, so typed text appears only after
        // onMobileNumberChange leads to a new state with the updated number.
        OutlinedTextField(
            value = uiState.mobileNumber,
            onValueChange = onMobileNumberChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Mobile number") },
            leadingIcon = { PhoneIcon() },
            singleLine = true,
            isError = uiState.mobileError != null,
            supportingText = {
                uiState.mobileError?.let { Text(it) }
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone,
                imeAction = ImeAction.Done,
            ),
            shape = RoundedCornerShape(16.dp),
        )

        // The spacer sits inside let so no empty gap is left when generalError is null.
        uiState.generalError?.let {
            Spacer(Modifier.height(16.dp))
            AuthErrorBanner(message = it)
        }

        Spacer(Modifier.height(16.dp))
        InfoPanel(
            icon = { ShieldCheckIcon() },
            lines = listOf("No code is sent by SMS. Never share your password or a temporary password with anyone who calls you unexpectedly."),
        )

        Spacer(Modifier.height(28.dp))
        // While isSending is true the button is disabled and shows a spinner, which blocks
        // repeated submits during a request.
        PrimaryAuthButton(
            text = "Send Request",
            isLoading = uiState.isSending,
            onClick = onSubmitClick,
        )
    }
}

/**
 * onCompleted receives the role from completedRole; onLeave receives LEFT_WITHOUT_PASSWORD_NOTICE.
 */
@Composable
fun SetNewPasswordScreen(
    viewModel: SetNewPasswordViewModel,
    onCompleted: (String) -> Unit,
    onLeave: (notice: String) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    // Shows the confirmation dialog before leaving while the password can still be changed.
    var confirmLeave by remember { mutableStateOf(false) }

    val completedRole = uiState.completedRole
    // Keyed on completedRole, so the effect restarts each time the role changes. It calls
    // consumeCompleted before onCompleted. Example: the role goes from null to a value, the effect
    // runs, consumes it and navigates; when the role later returns to null the restarted effect
    // does nothing.
    LaunchedEffect(completedRole) {
        uiState.completedRole?.let { role ->
            viewModel.consumeCompleted()
            onCompleted(role)
        }
    }

    // Remembered with viewModel and onLeave as keys, so the same lambda is reused across
    // recompositions until either changes. abandon runs before onLeave so the view model is told
    // first.
    val leave = remember(viewModel, onLeave) {
        {
            viewModel.abandon()
            onLeave(LEFT_WITHOUT_PASSWORD_NOTICE)
        }
    }
    // Rebuilt on each recomposition, so it reads the current uiState. Example: hasSession true and
    // mustRestart false opens the dialog; hasSession false, or mustRestart true, leaves at once
    // because there is nothing left to lose.
    val requestLeave = {
        if (uiState.hasSession && !uiState.mustRestart) confirmLeave = true else leave()
    }
    // Disabled while isSaving, so a system back press is not handled here during a save. The top
    // bar arrow still calls requestLeave.
    BackHandler(enabled = !uiState.isSaving) { requestLeave() }

    if (confirmLeave) {
        // Tapping outside or Keep editing only closes the dialog; Leave anyway closes it and then
        // runs leave.
        AlertDialog(
            onDismissRequest = { confirmLeave = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmLeave = false
                    leave()
                }) { Text("Leave anyway") }
            },
            dismissButton = {
                TextButton(onClick = { confirmLeave = false }) { Text("Keep editing") }
            },
            title = { Text("Password not changed") },
            text = {
                Text(
                    "If you leave now, your password won't change. Continue or request " +
                        "access again with your administrator."
                )
            },
        )
    }

    // Back goes through the guarded requestLeave, while the start-again buttons call leave
    // directly with no dialog.
    SetNewPasswordContent(
        uiState = uiState,
        onNewPasswordChange = viewModel::onNewPasswordChange,
        onConfirmPasswordChange = viewModel::onConfirmPasswordChange,
        onSaveClick = viewModel::submit,
        onBackClick = requestLeave,
        onStartAgainClick = leave,
    )
}

/**
 * Stateless body of the set-password step; shows either the session-ended view or the password
 * form depending on hasSession.
 */
@Composable
internal fun SetNewPasswordContent(
    uiState: SetNewPasswordUiState,
    onNewPasswordChange: (String) -> Unit,
    onConfirmPasswordChange: (String) -> Unit,
    onSaveClick: () -> Unit,
    onBackClick: () -> Unit,
    onStartAgainClick: () -> Unit,
) {
    AuthStepScaffold(
        title = "Set New Password",
        onBackClick = onBackClick,
    ) {
        // Without a session only the ended message and a button wired to onStartAgainClick are
        // shown, so no password can be typed or saved.
        if (!uiState.hasSession) {
            StepHeading(
                title = "Session ended",
                subtitle = "This password change is no longer available. Request password recovery again to continue.",
            )
            PrimaryAuthButton(
                text = "Back to Sign In",
                isLoading = false,
                onClick = onStartAgainClick,
            )
        } else {
            NewPasswordForm(
                uiState = uiState,
                onNewPasswordChange = onNewPasswordChange,
                onConfirmPasswordChange = onConfirmPasswordChange,
                onSaveClick = onSaveClick,
                onStartAgainClick = onStartAgainClick,
            )
        }
    }
}

@Composable
private fun NewPasswordForm(
    uiState: SetNewPasswordUiState,
    onNewPasswordChange: (String) -> Unit,
    onConfirmPasswordChange: (String) -> Unit,
    onSaveClick: () -> Unit,
    onStartAgainClick: () -> Unit,
) {
    Column {
        // The greeting uses the name only when it is not blank, so an empty or whitespace name
        // falls back to the generic text.
        StepHeading(
            title = "Choose a new password",
            subtitle = if (uiState.name.isNotBlank()) {
                "Hi ${uiState.name}, you signed in with a temporary password. Set your own password to continue."
            } else {
                "You signed in with a temporary password. Set your own password to continue."
            },
        )

        // The NewPassword content type on both fields tells autofill that they take a new
        // password.
        AuthPasswordField(
            value = uiState.newPassword,
            onValueChange = onNewPasswordChange,
            label = "New password",
            modifier = Modifier.semantics { contentType = ContentType.NewPassword },
            isError = uiState.newPasswordError != null,
            errorMessage = uiState.newPasswordError,
        )
        Spacer(Modifier.height(16.dp))
        AuthPasswordField(
            value = uiState.confirmPassword,
            onValueChange = onConfirmPasswordChange,
            label = "Confirm new password",
            modifier = Modifier.semantics { contentType = ContentType.NewPassword },
            isError = uiState.confirmPasswordError != null,
            errorMessage = uiState.confirmPasswordError,
            imeAction = ImeAction.Done,
        )
        // The hint is fixed text; the rules are not checked here, and errors shown in the fields
        // come only from newPasswordError and confirmPasswordError in the state.
        Text(
            text = "Use at least 8 characters, not only numbers. The temporary password stops working.",
            modifier = Modifier.padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )

        uiState.generalError?.let {
            Spacer(Modifier.height(16.dp))
            AuthErrorBanner(message = it)
        }

        Spacer(Modifier.height(28.dp))
        // When mustRestart is set the save button is replaced, so submit cannot be called and the
        // only action left is leaving to request access again.
        if (uiState.mustRestart) {
            OutlinedButton(
                onClick = onStartAgainClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(16.dp),
            ) {
                Text(
                    text = "Request temporary access again",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        } else {
            // isSaving disables the button and shows a spinner, matching the disabled BackHandler
            // during a save.
            PrimaryAuthButton(
                text = "Save and Continue",
                isLoading = uiState.isSaving,
                onClick = onSaveClick,
            )
        }
    }
}

/**
 * The Scaffold's innerPadding is applied before verticalScroll so content stays clear of the top
 * bar. The 24dp padding is applied after it, so that margin scrolls with the content.
 */
@Composable
private fun AuthStepScaffold(
    title: String,
    onBackClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Scaffold(
        topBar = { HawkBackTopBar(title = title, onBackClick = onBackClick) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 24.dp),
            verticalArrangement = Arrangement.Top,
            content = content,
        )
    }
}

/**
 * Emits straight into the caller's column with no wrapper. The closing 28dp spacer sets the gap
 * before whatever the caller places next.
 */
@Composable
private fun StepHeading(
    title: String,
    subtitle: String,
) {
    Text(
        text = title,
        color = MaterialTheme.colorScheme.onBackground,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineMedium,
    )
    Spacer(Modifier.height(4.dp))
    Text(
        text = subtitle,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    Spacer(Modifier.height(28.dp))
}

/**
 * The icon sits in a fixed 20dp slot at the top left and each line becomes its own Text spaced 6dp
 * apart; an empty list leaves only the icon.
 */
@Composable
private fun InfoPanel(
    icon: @Composable () -> Unit,
    lines: List<String>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = MaterialTheme.colorScheme.secondaryContainer,
                shape = RoundedCornerShape(12.dp),
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 20dp size keeps the text column at the same offset whatever the icon
        // composable draws.
        Row(
            modifier = Modifier.size(20.dp),
        ) { icon() }
        Spacer(Modifier.width(10.dp))
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            lines.forEach { line ->
                Text(
                    text = line,
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Fixed 52dp height keeps the button the same size when the label is swapped for the 20dp spinner,
 * and enabled follows !isLoading so clicks are ignored while loading.
 */
@Composable
private fun PrimaryAuthButton(
    text: String,
    isLoading: Boolean,
    onClick: () -> Unit,
) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        enabled = !isLoading,
        shape = RoundedCornerShape(16.dp),
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
            )
        } else {
            Text(
                text = text,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * The icons are decorative: contentDescription is null, so accessibility services skip them and
 * read only the nearby text.
 */
@Composable
private fun InfoIcon() {
    Icon(
        imageVector = Icons.Outlined.Info,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSecondaryContainer,
    )
}

/**
 * No tint is set, so this icon takes the text field's default content color, unlike the panel
 * icons.
 */
@Composable
private fun PhoneIcon() {
    Icon(
        imageVector = Icons.Outlined.Phone,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
    )
}

/**
 * Draws the outlined Lock icon tinted to match the info panel text.
 */
@Composable
private fun ShieldCheckIcon() {
    Icon(
        imageVector = Icons.Outlined.Lock,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSecondaryContainer,
    )
}

/**
 * Renders the empty request form with default state, which shows no errors and no confirmation.
 */
@Preview(
    name = "Forgot Password - Light",
    showBackground = true,
)
@Composable
private fun ForgotPasswordPreview() {
    Hawk_WalletTheme {
        ForgotPasswordContent(
            uiState = ForgotPasswordUiState(),
            onMobileNumberChange = {},
            onSubmitClick = {},
            onBackClick = {},
        )
    }
}

/**
 * A non-null confirmation shows the success view with the administrator steps instead of the form.
 */
@Preview(
    name = "Forgot Password - Sent",
    showBackground = true,
)
@Composable
private fun ForgotPasswordSentPreview() {
    Hawk_WalletTheme {
        ForgotPasswordContent(
            uiState = ForgotPasswordUiState(
                confirmation = "Request received. If this account uses the number provided, an administrator will contact you to verify your identity and issue recovery access.",
            ),
            onMobileNumberChange = {},
            onSubmitClick = {},
            onBackClick = {},
        )
    }
}

/**
 * Shows the password form with a session and a greeting; the callbacks do nothing, so the fields
 * stay empty when typed into.
 */
@Preview(
    name = "Set New Password",
    showBackground = true,
)
@Composable
private fun SetNewPasswordPreview() {
    Hawk_WalletTheme {
        SetNewPasswordContent(
            uiState = SetNewPasswordUiState(name = "Jordan Blake"),
            onNewPasswordChange = {},
            onConfirmPasswordChange = {},
            onSaveClick = {},
            onBackClick = {},
            onStartAgainClick = {},
        )
    }
}
