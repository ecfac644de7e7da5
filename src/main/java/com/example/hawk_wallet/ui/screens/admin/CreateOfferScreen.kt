/*
 * Renders the admin form for creating an offer and, once the state holds a created offer, a
 * summary card in its place. CreateOfferScreen collects the view model's state and passes each
 * user action back as a method reference. Edits, toggles and QR picks therefore go into the view
 * model and return as a new CreateOfferUiState, which CreateOfferContent redraws.
 * CreateOfferContent holds no state except its scroll position, so the preview can drive it with a
 * default state and empty lambdas. While isSubmitting is set, the text fields, switch and QR pick
 * or remove actions are blocked.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.QrUploadSection
import com.example.hawk_wallet.ui.components.rememberQrImagePicker
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.AmountRow
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.PrimaryActionButton
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkEmerald

/**
 * Admin screen for creating an offer: order amount, income rate, optional
 * quantity, an active toggle and the Pay-In QR. Once the offer is created a
 * summary card is shown with options to create another one or go back.
 */
@Composable
fun CreateOfferScreen(
    viewModel: CreateOfferViewModel,
    onBackClick: () -> Unit
) {
    // Every new state the view model publishes triggers a recomposition, so the screen always
    // draws the latest form values, errors and result.
    val uiState by viewModel.uiState.collectAsState()
    // The returned picker is the action CreateOfferContent calls when the user asks to choose a
    // QR. An image chosen through it goes to onPayInQrSelected.
    val qrPicker = rememberQrImagePicker(viewModel::onPayInQrSelected)
    // Each callback is a reference to a view-model method, so this composable only wires state and
    // events together.
    CreateOfferContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onOrderAmountChange = viewModel::onOrderAmountChange,
        onIncomeRateChange = viewModel::onIncomeRateChange,
        onQuantityChange = viewModel::onQuantityChange,
        onActiveChange = viewModel::onActiveChange,
        onPickPayInQr = qrPicker,
        onRemovePayInQr = viewModel::onPayInQrRemoved,
        onPayInQrUnreadable = viewModel::onPayInQrUnreadable,
        onSubmit = viewModel::submit,
        onStartNew = viewModel::startNew
    )
}

/**
 * Takes plain state and lambdas instead of the view model, which lets the preview render it with
 * no view model at all.
 */
@Composable
internal fun CreateOfferContent(
    uiState: CreateOfferUiState,
    onBackClick: () -> Unit,
    onOrderAmountChange: (String) -> Unit,
    onIncomeRateChange: (String) -> Unit,
    onQuantityChange: (String) -> Unit,
    onActiveChange: (Boolean) -> Unit,
    onPickPayInQr: () -> Unit,
    onRemovePayInQr: () -> Unit,
    onPayInQrUnreadable: () -> Unit,
    onSubmit: () -> Unit,
    onStartNew: () -> Unit,
) {
    // innerPadding is applied before verticalScroll so content starts below the top bar. The
    // horizontal padding comes after the scroll, so it lies inside the scrolled content.
    Scaffold(
        topBar = { HawkBackTopBar(title = "Create Offer", onBackClick = onBackClick) },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding: PaddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = screenHorizontalPadding, vertical = 8.dp)
        ) {
            // Copying the value into a local lets the null check below smart-cast it to non-null
            // inside the branch.
            val created = uiState.created
            // A non-null created result replaces the whole form, including any submit error
            // banner. The form comes back only when a later state has created set to null.
            if (created != null) {
                OrderCard(title = "OFFER CREATED", accent = hawkEmerald) {
                    DetailRow("Offer ID", created.id.toString())
                    AmountRow("Member pays", created.orderAmount)
                    // The label puts the rate, formatted by DisplayFormat.percent, into the text.
                    // The amount shown is the incomeAmount returned in the result and is not
                    // computed here.
                    AmountRow(
                        "Income (${DisplayFormat.percent(created.incomeRate)})",
                        created.incomeAmount
                    )
                    AmountRow("Member receives", created.payoutTarget, emphasize = true)
                    // A null quantity is shown as "No limit", which matches leaving the quantity
                    // field empty on the form.
                    DetailRow("Quantity", created.quantityAvailable?.toString() ?: "No limit")
                    DetailRow("Status", if (created.isActive) "Active" else "Inactive")
                    DetailRow("Pay-In UPI ID", created.payInUpiId)
                }
                Spacer(Modifier.height(20.dp))
                // Passes control to startNew. Whether the form reappears depends on the state that
                // call produces.
                PrimaryActionButton(
                    text = "Create Another Offer",
                    onClick = onStartNew
                )
                TextButton(
                    onClick = onBackClick,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Back")
                }
            } else {
                // The banner appears only when submitError is non-null. It sits above the card so
                // it stays visible without scrolling into the form.
                uiState.submitError?.let { error: String ->
                    AuthErrorBanner(
                        message = error,
                        modifier = Modifier.padding(bottom = 12.dp)
                    )
                }
                OrderCard(title = "OFFER") {
                    // Each field is disabled while a submission runs, so the values being sent
                    // cannot change under it. Validation messages come from the state's per-field
                    // error strings.
                    FormField(
                        value = uiState.orderAmount,
                        onValueChange = onOrderAmountChange,
                        label = "Order amount (₹, whole rupees)",
                        error = uiState.orderAmountError,
                        keyboardType = KeyboardType.Number,
                        enabled = !uiState.isSubmitting
                    )
                    // KeyboardType.Decimal is only a keyboard hint. The 0-100 and two-decimal
                    // limits in the helper are enforced by whatever sets incomeRateError.
                    FormField(
                        value = uiState.incomeRate,
                        onValueChange = onIncomeRateChange,
                        label = "Income rate (%)",
                        error = uiState.incomeRateError,
                        keyboardType = KeyboardType.Decimal,
                        enabled = !uiState.isSubmitting,
                        helper = "0-100, up to 2 decimals. The server calculates the income."
                    )
                    // The helper says an empty value means no limit. This matches the "No limit"
                    // shown for a null quantity in the result card.
                    FormField(
                        value = uiState.quantity,
                        onValueChange = onQuantityChange,
                        label = "Quantity (optional)",
                        error = uiState.quantityError,
                        keyboardType = KeyboardType.Number,
                        enabled = !uiState.isSubmitting,
                        helper = "How many members can claim it. Leave empty for no limit."
                    )

                    // Giving the text column weight(1f) takes up the spare width, which pushes the
                    // switch to the right edge.
                    Row(
                        modifier = Modifier.padding(top = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Active",
                                style = MaterialTheme.typography.titleSmall,
                                color = MaterialTheme.colorScheme.onSurface,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                text = "Active offers are visible to members right away.",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                        Switch(
                            checked = uiState.isActive,
                            onCheckedChange = onActiveChange,
                            enabled = !uiState.isSubmitting
                        )
                    }

                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = "Pay-In QR",
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = "Members pay for this offer's orders using this QR.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    // Pick and remove are checked against isSubmitting inside the lambdas, so taps
                    // during a submission do nothing. onUnreadable is passed through unchecked, so
                    // an unreadable image is still reported.
                    QrUploadSection(
                        imageUri = uiState.payInQrUri,
                        onPick = { if (!uiState.isSubmitting) onPickPayInQr() },
                        onRemove = { if (!uiState.isSubmitting) onRemovePayInQr() },
                        onUnreadable = onPayInQrUnreadable,
                        errorMessage = uiState.payInQrError
                    )
                }
                Spacer(Modifier.height(20.dp))
                // onSubmit is passed without an isSubmitting check here. Only isLoading reflects
                // an active submission.
                PrimaryActionButton(
                    text = "Create Offer",
                    onClick = onSubmit,
                    isLoading = uiState.isSubmitting
                )
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/**
 * Shared text input for the offer fields. It gives them the same width, spacing, shape and
 * single-line behaviour, and handles errors the same way.
 */
@Composable
private fun FormField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    error: String?,
    keyboardType: KeyboardType,
    enabled: Boolean,
    helper: String? = null,
) {
    // The error takes the place of the helper text when present.
    val supporting = error ?: helper
    // When both error and helper are null, supportingText is null and no supporting line is drawn.
    // isError depends on error alone, so helper text never shows in the error style. For example,
    // a quantity field with no error shows its helper in normal colours.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        enabled = enabled,
        label = { Text(label) },
        supportingText = supporting?.let { text -> { Text(text) } },
        isError = error != null,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(14.dp)
    )
}

// ---------------------------------------------------------------------------
// Previews.
// ---------------------------------------------------------------------------

@Preview(showBackground = true)
@Composable
private fun CreateOfferPreview() {
    // Draws the content with a default-constructed CreateOfferUiState and empty callbacks. The
    // branch shown is whichever one those defaults select.
    Hawk_WalletTheme {
        CreateOfferContent(
            uiState = CreateOfferUiState(),
            onBackClick = {},
            onOrderAmountChange = {},
            onIncomeRateChange = {},
            onQuantityChange = {},
            onActiveChange = {},
            onPickPayInQr = {},
            onRemovePayInQr = {},
            onPayInQrUnreadable = {},
            onSubmit = {},
            onStartNew = {}
        )
    }
}
