/*
 * Shows a form for creating an Admin account and wires it to AddAdminViewModel. AddAdminScreen
 * collects the view model's state flow, sends each field edit and the submit tap to view-model
 * methods, and calls onCreated once the state carries a new admin id. AddAdminContent draws only
 * from the AddAdminUiState it is given and reports input through callbacks, so the preview can
 * render it with sample state and no-op handlers. Field errors, the general error and the
 * submitting flag all come from that state.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.AuthPasswordField
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.PrimaryActionButton
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Ten digits where the first is 6 to 9, so "9000000000" matches and "5123456789" does not, because
 * its first digit is 5.
 */
internal val MOBILE_NUMBER = Regex("[6-9][0-9]{9}")

/**
 * Stateful entry point that binds the view model's state and methods to the stateless
 * AddAdminContent below.
 */
@Composable
fun AddAdminScreen(
    viewModel: AddAdminViewModel,
    onBackClick: () -> Unit,
    onCreated: (newAdminId: Long) -> Unit,
) {
    // Each new state the view model emits recomposes the form with the latest field values and
    // errors.
    val uiState by viewModel.uiState.collectAsState()

    // Reports the new admin's id once the view model has created it.
    LaunchedEffect(uiState.createdAdminId) {
        // The effect is keyed on the id, so it runs again only when the id changes. A null id does
        // nothing, and recompositions with the same id never report it twice.
        uiState.createdAdminId?.let(onCreated)
    }

    // Method references keep this composable free of its own state, so every edit goes through the
    // view model first.
    AddAdminContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onNameChange = viewModel::onNameChange,
        onMobileChange = viewModel::onMobileChange,
        onPasswordChange = viewModel::onPasswordChange,
        onConfirmPasswordChange = viewModel::onConfirmPasswordChange,
        onSubmit = viewModel::submit,
    )
}

/**
 * Stateless form that a preview or test can drive with any AddAdminUiState.
 */
@Composable
internal fun AddAdminContent(
    uiState: AddAdminUiState,
    onBackClick: () -> Unit,
    onNameChange: (String) -> Unit,
    onMobileChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onConfirmPasswordChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // The column applies the scaffold's inner padding before verticalScroll, so the scrolled
    // content stays below the top bar. The horizontal and vertical padding is added inside the
    // scrolled area.
    Scaffold(
        topBar = { HawkBackTopBar(title = "Add Admin", onBackClick = onBackClick) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Explains to the operator that this form makes only Admin accounts and that the
            // mobile number is later confirmed by OTP.
            Text(
                text = "Creates an Admin account (never a Super Admin). The new admin verifies this " +
                    "mobile number with an OTP the first time they sign in.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            // supportingText gets a composable only when nameError is non-null, otherwise null, so
            // the error text and the error colouring appear together. The field is disabled while
            // a submit is in progress.
            OutlinedTextField(
                value = uiState.name,
                onValueChange = onNameChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isSubmitting,
                label = { Text("Full name") },
                supportingText = uiState.nameError?.let { { Text(it) } },
                isError = uiState.nameError != null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Next,
                ),
                shape = RoundedCornerShape(16.dp),
            )

            // Uses a phone keyboard, and shows mobileError with the same pattern as the name
            // field.
            OutlinedTextField(
                value = uiState.mobileNumber,
                onValueChange = onMobileChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isSubmitting,
                label = { Text("Mobile number") },
                supportingText = uiState.mobileError?.let { { Text(it) } },
                isError = uiState.mobileError != null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next,
                ),
                shape = RoundedCornerShape(16.dp),
            )

            // Password errors come from the state, like the other fields, with the message and the
            // error flag both taken from passwordError.
            AuthPasswordField(
                value = uiState.password,
                onValueChange = onPasswordChange,
                label = "Password",
                isError = uiState.passwordError != null,
                errorMessage = uiState.passwordError,
            )
            // The last field sets ImeAction.Done, while the earlier fields use Next to move focus
            // forward.
            AuthPasswordField(
                value = uiState.confirmPassword,
                onValueChange = onConfirmPasswordChange,
                label = "Confirm Password",
                isError = uiState.confirmPasswordError != null,
                errorMessage = uiState.confirmPasswordError,
                imeAction = ImeAction.Done,
            )

            // Failures that are not tied to one field show in a banner only when generalError is
            // set.
            uiState.generalError?.let { AuthErrorBanner(it) }

            // Shows loading while isSubmitting is true, which the text fields above also use to
            // disable editing.
            PrimaryActionButton(
                text = "Create Admin",
                onClick = onSubmit,
                isLoading = uiState.isSubmitting,
            )
        }
    }
}

@Preview(showBackground = true, name = "Add Admin - light")
@Composable
private fun AddAdminPreview() {
    Hawk_WalletTheme {
        // Sample name and number with no errors and no submit in progress, so the preview shows
        // the form in its plain editable state.
        AddAdminContent(
            uiState = AddAdminUiState(name = "Sample Admin", mobileNumber = "9000000000"),
            onBackClick = {},
            onNameChange = {},
            onMobileChange = {},
            onPasswordChange = {},
            onConfirmPasswordChange = {},
            onSubmit = {},
        )
    }
}
