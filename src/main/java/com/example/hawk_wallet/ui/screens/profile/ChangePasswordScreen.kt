/*
 * Renders the change-password form and connects it to ChangePasswordViewModel.
 * ChangePasswordScreen collects the view model's state and passes it, with the view model's
 * handlers, to the stateless ChangePasswordContent. Each keystroke goes back through a handler,
 * and the view model publishes new state that redraws the form. When the state gains a success
 * message, it is handed once to onPasswordChanged so the caller can react, for example by
 * navigating away.
 */
package com.example.hawk_wallet.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.AuthPasswordField
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

@Composable
fun ChangePasswordScreen(
    viewModel: ChangePasswordViewModel,
    onBackClick: () -> Unit,
    onPasswordChanged: (String) -> Unit,
) {
    // Delegating with by makes every read of uiState return the latest collected value, so any
    // state change recomposes this screen.
    val uiState by viewModel.uiState.collectAsState()
    val successMessage = uiState.successMessage

    // Keyed on the message, so the effect runs once per distinct message rather than on every
    // recomposition. A null message, as before submitting, calls nothing.
    LaunchedEffect(successMessage) {
        uiState.successMessage?.let { onPasswordChanged(it) }
    }

    // Method references hand the view model's own handlers down, so ChangePasswordContent never
    // depends on the view model and can be previewed with plain lambdas.
    ChangePasswordContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onCurrentPasswordChange = viewModel::onCurrentPasswordChange,
        onNewPasswordChange = viewModel::onNewPasswordChange,
        onConfirmPasswordChange = viewModel::onConfirmPasswordChange,
        onSubmit = viewModel::submit,
    )
}

/**
 * Draws only from uiState and reports input through callbacks, keeping no state of its own except
 * the scroll position.
 */
@Composable
internal fun ChangePasswordContent(
    uiState: ChangePasswordUiState,
    onBackClick: () -> Unit,
    onCurrentPasswordChange: (String) -> Unit,
    onNewPasswordChange: (String) -> Unit,
    onConfirmPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // The Scaffold's inner padding is applied before verticalScroll, so the scrolling area starts
    // below the top bar. The horizontal padding is applied after it, so it pads the scrolled
    // content itself.
    Scaffold(
        topBar = { HawkBackTopBar(title = "Change Password", onBackClick = onBackClick) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = screenHorizontalPadding, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "After changing your password you'll stay signed in here and be signed out on your other devices.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            Spacer(Modifier.height(4.dp))

            // isError comes from whether the view model set an error string, so a field turns red
            // exactly when a message is shown under it.
            AuthPasswordField(
                value = uiState.currentPassword,
                onValueChange = onCurrentPasswordChange,
                label = "Current Password",
                isError = uiState.currentPasswordError != null,
                errorMessage = uiState.currentPasswordError,
            )
            AuthPasswordField(
                value = uiState.newPassword,
                onValueChange = onNewPasswordChange,
                label = "New Password",
                isError = uiState.newPasswordError != null,
                errorMessage = uiState.newPasswordError,
            )
            // Only the last field sets ImeAction.Done.
            AuthPasswordField(
                value = uiState.confirmPassword,
                onValueChange = onConfirmPasswordChange,
                label = "Confirm New Password",
                isError = uiState.confirmPasswordError != null,
                errorMessage = uiState.confirmPasswordError,
                imeAction = ImeAction.Done,
            )

            // Shows errors that belong to no single field. The banner is absent while generalError
            // is null.
            uiState.generalError?.let { message -> AuthErrorBanner(message = message) }

            Spacer(Modifier.height(8.dp))

            // Disabled while a request runs and after success. For example, isSubmitting=false
            // with a non-null successMessage still disables it, preventing a second submit.
            Button(
                onClick = onSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = !uiState.isSubmitting && uiState.successMessage == null,
                shape = RoundedCornerShape(16.dp),
            ) {
                // The spinner replaces the label while submitting. The fixed 52dp height keeps the
                // button the same size during the swap.
                if (uiState.isSubmitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text(
                        text = "Change Password",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun ChangePasswordPreview() {
    // Arguments are positional, with the trailing lambda as onSubmit. The default
    // ChangePasswordUiState shows the empty form.
    Hawk_WalletTheme { ChangePasswordContent(ChangePasswordUiState(), {}, {}, {}, {}) {} }
}
