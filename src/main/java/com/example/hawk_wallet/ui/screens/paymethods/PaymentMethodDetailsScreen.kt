/*
 * Shows the form for adding one payment provider's UPI ID and QR image. It is split into a
 * stateful entry point that reads PaymentMethodsViewModel state and a stateless content composable
 * that only draws a form value and reports user actions through callbacks. State flows one way:
 * the collected uiState's form is passed down, and each edit, QR pick, removal or save tap goes
 * back up as a view model method reference. A finished save shows up as form.saved becoming true,
 * which calls onSaved and then saveHandled.
 */
package com.example.hawk_wallet.ui.screens.paymethods

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.QrUploadSection
import com.example.hawk_wallet.ui.components.rememberQrImagePicker
import com.example.hawk_wallet.ui.model.PaymentProviderOption
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * Stateful adapter for the per-provider detail form.
 * If the route is entered without a selected provider, navigates back.
 */
@Composable
fun PaymentMethodDetailsScreen(
    viewModel: PaymentMethodsViewModel,
    onBackClick: () -> Unit,
    onSaved: () -> Unit,
) {
    // collectAsState recomposes this screen whenever uiState emits, so every field below reflects
    // the latest form.
    val uiState by viewModel.uiState.collectAsState()
    val form = uiState.form
    val currentProvider = form.provider ?: run {
        // Nothing selected — bounce back rather than render an empty form.
        LaunchedEffect(Unit) { onBackClick() }
        // The early return ends composition here, so none of the effects, remembered callbacks or
        // the QR picker below are set up while no provider is selected.
        return
    }

    // Keyed on form.saved, this effect reruns only when the flag changes value. When it turns
    // true, onSaved runs first and saveHandled second. If the flag then stays true, the effect
    // does not fire again because its key is unchanged.
    LaunchedEffect(form.saved) {
        if (form.saved) {
            onSaved()
            viewModel.saveHandled()
        }
    }

    // Stable method references, remembered per ViewModel instance.
    val onQrSelected = remember(viewModel) { viewModel::onQrSelected }
    // The picker gets the remembered onQrSelected callback and yields the no-argument function
    // that is passed down as onPickQr.
    val pickQr = rememberQrImagePicker(onQrSelected)
    val handleUpiIdChange = remember(viewModel) { viewModel::onUpiIdChange }
    val handleRemoveQr = remember(viewModel) { viewModel::removeQr }
    val handleQrUnreadable = remember(viewModel) { viewModel::onQrUnreadable }
    val handleSaveClick = remember(viewModel) { viewModel::save }

    // The non-null provider from the check above is passed on, so the content never has to handle
    // a missing provider.
    PaymentMethodDetailsContent(
        provider = currentProvider,
        form = form,
        onBackClick = onBackClick,
        onUpiIdChange = handleUpiIdChange,
        onPickQr = pickQr,
        onRemoveQr = handleRemoveQr,
        onQrUnreadable = handleQrUnreadable,
        onSaveClick = handleSaveClick,
    )
}

// STATELESS CONTENT

@Composable
internal fun PaymentMethodDetailsContent(
    provider: PaymentProviderOption,
    form: PaymentMethodForm,
    onBackClick: () -> Unit,
    onUpiIdChange: (String) -> Unit,
    onPickQr: () -> Unit,
    onRemoveQr: () -> Unit,
    onQrUnreadable: () -> Unit,
    onSaveClick: () -> Unit,
) {
    // The Scaffold's inner padding is applied before the scroll, so content starts below the top
    // bar instead of under it.
    Scaffold(
        topBar = {
            HawkBackTopBar(title = "Add ${provider.displayName}", onBackClick = onBackClick)
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { inner ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .imePadding() // Keep the save action + supporting text above the keyboard.
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            SectionLabel("UPI ID")
            // The field shows form.upiId as given and forwards each keystroke to onUpiIdChange, so
            // the text only changes once the view model updates the form. A non-null upiError both
            // fills the supporting text and switches the field to error styling.
            OutlinedTextField(
                value = form.upiId,
                onValueChange = onUpiIdChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("example@upi") },
                leadingIcon = { Icon(Icons.Default.AccountBalance, contentDescription = null) },
                supportingText = {
                    form.upiError?.let { Text(it) }
                },
                isError = form.upiError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )

            Spacer(Modifier.height(16.dp))

            SectionLabel("QR Code")
            // Picking, removing and unreadable-image reports are all delegated to the callbacks;
            // qrError is shown by this section rather than by the screen.
            QrUploadSection(
                imageUri = form.qrImageUri,
                onPick = onPickQr,
                onRemove = onRemoveQr,
                onUnreadable = onQrUnreadable,
                errorMessage = form.qrError,
            )

            // The spacer sits inside the let, so no extra gap appears when there is no general
            // error.
            form.generalError?.let {
                Spacer(Modifier.height(16.dp))
                AuthErrorBanner(it)
            }

            Spacer(Modifier.height(28.dp))

            // Disabling the button while isSaving is true stops repeated taps from starting a
            // second save.
            Button(
                onClick = onSaveClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                enabled = !form.isSaving,
                shape = RoundedCornerShape(16.dp),
            ) {
                // The spinner uses onPrimary so it stays visible against the button's fill while
                // the label is hidden.
                if (form.isSaving) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text("Save Payment Method", fontWeight = FontWeight.SemiBold)
                }
            }
            // Trailing space keeps the save button clear of the screen edge when scrolled to the
            // end.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Shared heading style for the "UPI ID" and "QR Code" sections, with 8dp below each label before
 * its input.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.padding(bottom = 8.dp),
    )
}

// PREVIEWS

@Preview(showBackground = true)
@Composable
private fun PaymentMethodDetailsPreview() {
    Hawk_WalletTheme {
        // Previews the stateless content with a default empty form and no-op callbacks. The
        // "PHONEPE_BUSINESS" entry must exist, or the !! throws.
        PaymentMethodDetailsContent(
            provider = PaymentProviderOption.fromCode("PHONEPE_BUSINESS")!!,
            form = PaymentMethodForm(),
            onBackClick = {},
            onUpiIdChange = {},
            onPickQr = {},
            onRemoveQr = {},
            onQrUnreadable = {},
            onSaveClick = {},
        )
    }
}
