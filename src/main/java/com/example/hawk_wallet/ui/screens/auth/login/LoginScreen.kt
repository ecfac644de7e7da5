/*
 * Drives the sign-in form from LoginViewModel's state flow and turns its one-shot fields into
 * navigation and credential-manager calls. Each LaunchedEffect is keyed on the value it reacts to:
 * an incoming notice is passed to the view model and acknowledged, a saved password is requested
 * once per view model, a non-null loggedInRole leads to a save offer and then onLoggedIn, and a
 * non-null ticket leads to onPasswordChangeRequired. Each routing effect hands its trigger back to
 * the view model before calling the navigation callback. Field edits and the Sign In button call
 * view model methods directly, and errors and messages are read back from the same state.
 */
package com.example.hawk_wallet.ui.screens.auth.login

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.lifecycleScope
import com.example.hawk_wallet.data.local.SavedLogin
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.AuthPasswordField
import com.example.hawk_wallet.ui.components.HawkBrandMark
import kotlinx.coroutines.launch

/**
 * Sign-in. Offers the saved logins of the platform's credential manager once, and after a
 * successful login offers the typed credentials for saving; where no provider answers, sign-in
 * goes on without either offer.
 */
@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    notice: String?,
    onNoticeShown: () -> Unit,
    onLoggedIn: (role: String) -> Unit,
    onPasswordChangeRequired: (PasswordChangeTicket) -> Unit,
    onForgotPasswordClick: () -> Unit,
) {
    // Collected as Compose state, so every new LoginUiState recomposes the form and re-reads the
    // values that key the effects below.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Keyed on context, so a new CredentialManager is built only when the composition's context
    // changes, not on every recomposition.
    val credentialManager = remember(context) { CredentialManager.create(context) }

    // Runs again only when a different notice arrives; onNoticeShown is called right after, so the
    // caller can drop the notice it passed in.
    LaunchedEffect(notice) {
        if (notice != null) {
            viewModel.showNotice(notice)
            onNoticeShown()
        }
    }
    // Keyed on the view model, so the saved-login picker is requested at most once per view model
    // instance; shouldOfferSavedLogin returning false skips it entirely.
    LaunchedEffect(viewModel) {
        if (!viewModel.shouldOfferSavedLogin()) return@LaunchedEffect
        // getCredential suspends while the system picker is shown. Any GetCredentialException,
        // such as having no saved password or the user dismissing the picker, is swallowed, and
        // the user types the details instead.
        try {
            val request = GetCredentialRequest(listOf(GetPasswordOption()))
            val credential = credentialManager.getCredential(context, request).credential
            // Only password credentials are used; a credential of any other type is ignored.
            if (credential is PasswordCredential) {
                viewModel.onSavedLoginPicked(SavedLogin(credential.id, credential.password))
            }
        } catch (_: GetCredentialException) {
        }
    }
    val loggedInRole = uiState.loggedInRole
    LaunchedEffect(loggedInRole) {
        if (loggedInRole == null) return@LaunchedEffect
        // offerToSave only launches a coroutine, so navigation below is not held up by the save
        // prompt. Nothing is offered when savedLogin is null.
        uiState.savedLogin?.let { offerToSave(context, credentialManager, it) }
        // The trigger is handed back before onLoggedIn, so the view model can clear it ahead of
        // navigation.
        viewModel.consumeLoggedIn()
        onLoggedIn(loggedInRole)
    }
    val ticket = uiState.passwordChangeTicket
    // Follows the same pattern as loggedInRole: the ticket is consumed first, then the
    // password-change flow is opened with it.
    LaunchedEffect(ticket) {
        if (ticket == null) return@LaunchedEffect
        viewModel.consumePasswordChangeTicket()
        onPasswordChangeRequired(ticket)
    }

    // Scrolls so the whole form stays reachable on short screens. systemBarsPadding keeps it clear
    // of the status and navigation bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        HawkBrandMark(modifier = Modifier.align(Alignment.CenterHorizontally), badgeSize = 64.dp)
        Spacer(Modifier.height(28.dp))
        Text("Welcome back", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        Text(
            "Use your registered mobile number and password.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(24.dp))
        // The informational message sits in a tinted box above the fields; general errors use
        // AuthErrorBanner further down.
        uiState.message?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(12.dp))
                    .padding(horizontal = 14.dp, vertical = 12.dp),
            )
            Spacer(Modifier.height(16.dp))
        }
        // The Username content type lets autofill services fill this field. ImeAction.Next moves
        // focus on to the password field.
        OutlinedTextField(
            value = uiState.mobileNumber,
            onValueChange = viewModel::onMobileNumberChange,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentType = ContentType.Username },
            label = { Text("Mobile number") },
            singleLine = true,
            isError = uiState.mobileError != null,
            supportingText = uiState.mobileError?.let { { Text(it) } },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
            shape = RoundedCornerShape(16.dp),
        )
        Spacer(Modifier.height(12.dp))
        // The Password content type pairs with the Username tag above for autofill.
        AuthPasswordField(
            value = uiState.password,
            onValueChange = viewModel::onPasswordChange,
            label = "Password",
            modifier = Modifier.semantics { contentType = ContentType.Password },
            isError = uiState.passwordError != null,
            errorMessage = uiState.passwordError,
            imeAction = ImeAction.Done,
        )
        TextButton(onClick = onForgotPasswordClick, modifier = Modifier.align(Alignment.End)) {
            Text("Forgot password?")
        }
        uiState.generalError?.let {
            AuthErrorBanner(message = it)
            Spacer(Modifier.height(16.dp))
        }
        // Disabled while isLoading, so a second login call cannot start before the first finishes;
        // the label is swapped for a spinner meanwhile.
        Button(
            onClick = viewModel::login,
            enabled = !uiState.isLoading,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(16.dp),
        ) {
            if (uiState.isLoading) {
                CircularProgressIndicator(Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary)
            } else {
                Text("Sign In", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** Offers [login] for saving without holding up navigation; a refusal or no provider is ignored. */
private fun offerToSave(context: Context, credentialManager: CredentialManager, login: SavedLogin) {
    (context as? ComponentActivity)?.lifecycleScope?.launch {
        // Runs on the activity's lifecycleScope rather than the effect's scope, so it keeps
        // running after the login screen leaves composition. If context is not a
        // ComponentActivity, the offer is skipped. A CreateCredentialException, such as the user
        // declining, ends the offer without touching sign-in.
        try {
            credentialManager.createCredential(context, CreatePasswordRequest(login.mobileNumber, login.password))
        } catch (_: CreateCredentialException) {
        }
    }
}
