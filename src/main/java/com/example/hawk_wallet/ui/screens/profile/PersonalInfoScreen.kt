/*
 * Shows a profile screen where only the name can be edited and the other account fields are
 * read-only. PersonalInfoScreen collects the view model's uiState and passes it, along with the
 * view model's callbacks, to PersonalInfoContent. PersonalInfoContent picks between the form, a
 * loading spinner and a retry message. PersonalInfoForm draws the name field, the fixed details
 * and the save button. A save confirmation comes back as savedMessage, which the screen shows in a
 * snackbar before calling consumeSavedMessage.
 */
package com.example.hawk_wallet.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.screens.team.SectionHeader
import com.example.hawk_wallet.ui.screens.team.SurfaceCard
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Upper bound on the typed name. onValueChange drops any edit longer than this instead of cutting
 * it short, so pasting a 151-character string leaves the field exactly as it was.
 */
private const val NAME_MAX_LENGTH = 150

@Composable
fun PersonalInfoScreen(
    viewModel: PersonalInfoViewModel,
    onBackClick: () -> Unit,
    showReferralCode: Boolean = true,
) {
    // Each new state the view model emits recomposes the screen, so every branch below always
    // reads the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // remember keeps a single host across recompositions, so a snackbar that is already showing is
    // not dropped when the state changes.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect is keyed on savedMessage, so it restarts only when that value changes.
    // showSnackbar suspends until the snackbar leaves the screen, and consumeSavedMessage runs
    // only after that. If a different message arrives first, the running effect is cancelled, and
    // the old message is never consumed here.
    LaunchedEffect(uiState.savedMessage) {
        uiState.savedMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeSavedMessage()
        }
    }

    // The method references are bound to this viewModel instance. Retry calls load again, and each
    // edit and the save go straight to the view model.
    PersonalInfoContent(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onRetry = viewModel::load,
        onNameChange = viewModel::onNameChange,
        onSave = viewModel::save,
        showReferralCode = showReferralCode,
    )
}

@Composable
private fun PersonalInfoContent(
    uiState: PersonalInfoUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onRetry: () -> Unit,
    onNameChange: (String) -> Unit,
    onSave: () -> Unit,
    showReferralCode: Boolean = true,
) {
    Scaffold(
        topBar = { HawkBackTopBar(title = "Personal Information", onBackClick = onBackClick) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        val modifier = Modifier
            .fillMaxSize()
            .padding(padding)
        // The order of these checks matters. A loaded profile wins even while isLoading or
        // loadError is also set, so a reload after a successful load keeps the form on screen. The
        // error view appears only when there is no profile and nothing is loading.
        when {
            uiState.profile != null -> PersonalInfoForm(
                uiState = uiState,
                profile = uiState.profile,
                onNameChange = onNameChange,
                onSave = onSave,
                showReferralCode = showReferralCode,
                modifier = modifier,
            )
            // The final else also shows the spinner, which covers the state where there is no
            // profile, nothing is loading and there is no error.
            uiState.isLoading -> CenteredLoading(modifier)
            uiState.loadError != null -> CenteredMessage(
                title = "Couldn't load your profile",
                message = uiState.loadError,
                modifier = modifier,
                actionLabel = "Retry",
                onAction = onRetry,
            )
            else -> CenteredLoading(modifier)
        }
    }
}

@Composable
private fun PersonalInfoForm(
    uiState: PersonalInfoUiState,
    profile: ProfileUi,
    onNameChange: (String) -> Unit,
    onSave: () -> Unit,
    showReferralCode: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = screenHorizontalPadding, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Editable name
        Column {
            SectionHeader(title = "Name", modifier = Modifier.padding(bottom = 8.dp))
            // The field shows uiState.name rather than profile.name, so unsaved edits stay
            // visible. The field is disabled while saving, so the name cannot change during a
            // save. The nameError?.let call yields either a composable lambda or null, so the
            // supporting slot exists only when there is an error, and isError follows the same
            // condition.
            OutlinedTextField(
                value = uiState.name,
                onValueChange = { if (it.length <= NAME_MAX_LENGTH) onNameChange(it) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isSaving,
                readOnly = false,
                label = { Text("Full Name") },
                leadingIcon = { Icon(Icons.Outlined.Person, contentDescription = null) },
                supportingText = uiState.nameError?.let { error -> { Text(error) } },
                isError = uiState.nameError != null,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Done,
                ),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )
        }

        // Fixed account details
        Column {
            SectionHeader(title = "Account Details", modifier = Modifier.padding(bottom = 8.dp))
            SurfaceCard {
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                    // Mobile number, role and status come straight from profile as plain text,
                    // with no editing path back to the view model.
                    ProfileInfoRow(
                        icon = Icons.Outlined.Phone,
                        label = "Mobile Number",
                        content = { Text(profile.mobileNumber) },
                    )
                    RowDivider()
                    ProfileInfoRow(
                        icon = Icons.Outlined.Badge,
                        label = "Role",
                        content = { Text(profile.role) },
                    )
                    RowDivider()
                    ProfileInfoRow(
                        icon = Icons.Outlined.VerifiedUser,
                        label = "Account Status",
                        content = { Text(profile.status) },
                    )
                    // The divider sits inside the same condition as the referral row, so hiding
                    // the row leaves no trailing divider under Account Status.
                    if (showReferralCode) {
                        RowDivider()
                        ProfileInfoRow(
                            icon = Icons.Outlined.CardGiftcard,
                            label = "Referral Code",
                            content = { Text(profile.referralCode) },
                        )
                    }
                }
            }
            // This note stays fixed and does not depend on showReferralCode or on the state.
            Text(
                text = "Only your name can be changed. Your mobile number is your login ID.",
                modifier = Modifier.padding(start = 4.dp, top = 8.dp, end = 4.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // The save failure banner sits between the details and the button, and it appears only
        // while saveError is non-null.
        uiState.saveError?.let { AuthErrorBanner(message = it) }

        // Whether the button can be pressed depends entirely on uiState.canSave, so its rules live
        // in the state class rather than here.
        Button(
            onClick = onSave,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            enabled = uiState.canSave,
            shape = RoundedCornerShape(16.dp),
        ) {
            // While saving, a spinner replaces the label. The fixed 52dp height keeps the button
            // the same size, and onPrimary matches the color the label would use.
            if (uiState.isSaving) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text(
                    "Save Changes",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * The preview runs without a view model, so it calls PersonalInfoContent directly with a fixed
 * state and callbacks that do nothing.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF0EAE2)
@Composable
private fun PersonalInfoPreview() {
    // The sample profile sets isVerified, which this screen never reads. Only status is shown as
    // text.
    val profile = ProfileUi(
        name = "Preview User",
        mobileNumber = "9000000000",
        role = "Member",
        isVerified = true,
        status = "Verified",
        referralCode = "ABCDEFGH",
    )
    Hawk_WalletTheme {
        // The name differs from profile.name so the preview shows an edited, unsaved name. The
        // referral row is shown because showReferralCode defaults to true.
        PersonalInfoContent(
            uiState = PersonalInfoUiState(profile = profile, name = "Preview User Renamed"),
            snackbarHostState = SnackbarHostState(),
            onBackClick = {},
            onRetry = {},
            onNameChange = {},
            onSave = {},
        )
    }
}
