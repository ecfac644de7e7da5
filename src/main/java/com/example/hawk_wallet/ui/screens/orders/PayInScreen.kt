/*
 * Renders the buyer's payment step for an order and sends the buyer's input back to a view model.
 * PayInScreen collects the view model's state, runs the one-off effects (initial load, navigation
 * after submit, snackbars) and passes plain callbacks into the stateless PayInContent.
 * PayInContent shows a not-payable message, a load error, a spinner or the payment form. The form
 * stacks up to four cards: payee and amount, the payout destination when an order is present, the
 * BUY method picker, and UTR entry. Every user action goes through a view model method, and the
 * cards redraw from the next state.
 */
package com.example.hawk_wallet.ui.screens.orders

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.SelectablePayoutMethodCard
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.OrderUiModel
import com.example.hawk_wallet.ui.model.PayInIntentUiModel
import com.example.hawk_wallet.ui.model.PaymentMethodUiModel
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkEmerald
import com.example.hawk_wallet.ui.theme.hawkIndigo

/**
 * Buyer payment step. Shows the platform's UPI payee and amount, then submits the UTR together
 * with the buyer's own BUY method the money was paid from.
 */
@Composable
fun PayInScreen(
    viewModel: PayInViewModel,
    onBackClick: () -> Unit,
    /** Route to the order's status when it isn't awaiting payment. */
    onViewStatus: () -> Unit,
    onSubmitted: () -> Unit,
    /** Opens the flow for adding a BUY method. */
    onAddBuyMethod: () -> Unit,
) {
    // Each new state emitted by the view model recomposes the screen, and the effects below
    // compare their keys against the new values.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on Unit, so this runs once each time the screen enters composition. The same load
    // function also serves as the Retry action in the error view.
    LaunchedEffect(Unit) { viewModel.load() }
    // This effect runs on first composition, while submitted is usually false, and again whenever
    // the flag changes. The check makes sure only a true value triggers navigation.
    LaunchedEffect(uiState.submitted) { if (uiState.submitted) onSubmitted() }
    // Keyed on the message text, so a new text cancels any snackbar still showing and starts a new
    // one. Setting the same text again without a change in between does not restart the effect.
    LaunchedEffect(uiState.message) {
        val message = uiState.message ?: return@LaunchedEffect
        // showSnackbar suspends until the snackbar is dismissed or times out, so messageShown runs
        // only after the user has had a chance to see it.
        snackbarHostState.showSnackbar(message)
        viewModel.messageShown()
    }

    PayInContent(
        uiState = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = onBackClick,
        onRetry = viewModel::load,
        onViewStatus = onViewStatus,
        // A UPI app is not guaranteed on every device.
        onOpenUpiApp = { uri ->
            try {
                // The URI comes straight from the intent's upiUri. With ACTION_VIEW, Android
                // resolves it to whichever installed app handles that scheme.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            } catch (e: ActivityNotFoundException) {
                // No app on the device can open the URI. Instead of crashing, the screen hands the
                // case to the view model.
                viewModel.onUpiAppMissing()
            }
        },
        onCopyUpiId = { vpa ->
            clipboard.setText(AnnotatedString(vpa))
            viewModel.onUpiIdCopied()
        },
        onUtrChange = viewModel::onUtrChange,
        onSelectBuyMethod = viewModel::selectBuyMethod,
        onAddBuyMethod = onAddBuyMethod,
        onRetryBuyMethods = viewModel::refreshBuyMethods,
        onSubmit = viewModel::submit,
    )
}

/**
 * Takes all state and callbacks as parameters and holds no state of its own, which lets the
 * preview below drive it with fixed data.
 */
@Composable
internal fun PayInContent(
    uiState: PayInUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onRetry: () -> Unit,
    onViewStatus: () -> Unit,
    onOpenUpiApp: (String) -> Unit,
    onCopyUpiId: (String) -> Unit,
    onUtrChange: (String) -> Unit,
    onSelectBuyMethod: (Long) -> Unit,
    onAddBuyMethod: () -> Unit,
    onRetryBuyMethods: () -> Unit,
    onSubmit: () -> Unit,
) {
    Scaffold(
        topBar = { HawkBackTopBar(title = "Pay for Order", onBackClick = onBackClick) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding)
        // Copied into a local val so the else branch can use it as non-null without another check.
        val intent = uiState.intent

        // Branch order decides what wins. A not-payable message hides everything, even a loaded
        // intent. A load error shows only while no intent exists, so an error arriving after the
        // intent loaded leaves the form on screen. Example: intent set and loadError set gives the
        // form; intent null and loadError set gives the Retry view.
        when {
            uiState.notPayableMessage != null -> CenteredMessage(
                title = "This order isn't awaiting payment",
                message = uiState.notPayableMessage,
                actionLabel = "View Order Status",
                onAction = onViewStatus,
                modifier = contentModifier,
            )
            intent == null && uiState.loadError != null -> CenteredMessage(
                title = "Couldn't load payment details",
                message = uiState.loadError,
                actionLabel = "Retry",
                onAction = onRetry,
                modifier = contentModifier,
            )
            // Covers the initial state, with no intent and no error yet, and any reload that has
            // not failed.
            intent == null -> CenteredLoading(contentModifier)
            else -> Column(
                modifier = contentModifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                PayToPlatformCard(intent, onOpenUpiApp, onCopyUpiId)
                // The payout card and its spacer appear only when the state carries an order.
                // Otherwise the picker follows the payee card directly.
                uiState.order?.let { order ->
                    Spacer(Modifier.height(12.dp))
                    PayoutToYouCard(order)
                }
                Spacer(Modifier.height(12.dp))
                // Receives the whole state, because the picker reads the list, its load error, the
                // loaded flag, the selection, the selection error and the submitting flag.
                PaidFromCard(
                    uiState = uiState,
                    onSelect = onSelectBuyMethod,
                    onAddBuyMethod = onAddBuyMethod,
                    onRetry = onRetryBuyMethods,
                )
                Spacer(Modifier.height(12.dp))
                SubmitUtrCard(
                    utr = uiState.utr,
                    utrError = uiState.utrError,
                    submitError = uiState.submitError,
                    isSubmitting = uiState.isSubmitting,
                    onUtrChange = onUtrChange,
                    onSubmit = onSubmit,
                )
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}

/** The platform's UPI payee and the amount to pay, with a button that opens a UPI app. */
@Composable
private fun PayToPlatformCard(
    intent: PayInIntentUiModel,
    onOpenUpiApp: (String) -> Unit,
    onCopyUpiId: (String) -> Unit,
) {
    // The untitled SubmitUtrCard aside, each card here is an OrderCard with an uppercase title.
    OrderCard(title = "PAY TO") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = intent.payeeVpa,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f),
            )
            // Copies exactly the VPA shown above. The screen-level callback puts it on the
            // clipboard and then tells the view model.
            IconButton(onClick = { onCopyUpiId(intent.payeeVpa) }, modifier = Modifier.size(36.dp)) {
                Icon(
                    Icons.Filled.ContentCopy,
                    contentDescription = "Copy UPI ID",
                    tint = hawkIndigo,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Amount",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
        )
        // The amount is passed as given to DisplayFormat.rupees. The preview passes it as the
        // string "10000.00".
        Text(
            text = DisplayFormat.rupees(intent.amount),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )
        Spacer(Modifier.height(8.dp))
        DetailRow(label = "Order reference", value = intent.orderReference)
        Spacer(Modifier.height(12.dp))
        // The UPI URI is not built here. It is taken as-is from the intent.
        PrimaryActionButton(
            text = "Pay with UPI App",
            onClick = { onOpenUpiApp(intent.upiUri) },
        )
        Text(
            text = "Pay exactly this amount. After paying, come back here and enter the UTR.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/** Read-only summary of where the buyer receives the payout once the payment is confirmed. */
@Composable
private fun PayoutToYouCard(order: OrderUiModel) {
    // Uses only the order's payoutTarget and payoutMethod. PayoutDestination draws the method
    // itself.
    OrderCard(title = "PAYOUT TO YOU", accent = hawkEmerald) {
        Text(
            text = "After your payment is confirmed, Apna Pay pays you " +
                "${DisplayFormat.rupees(order.payoutTarget)} at:",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(12.dp))
        PayoutDestination(method = order.payoutMethod)
        Text(
            text = "Do not pay to this account - it is where you receive money.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/**
 * "Paid from" - which of the buyer's own BUY methods funded this payment, shown with
 * [SelectablePayoutMethodCard].
 */
@Composable
private fun PaidFromCard(
    uiState: PayInUiState,
    onSelect: (Long) -> Unit,
    onAddBuyMethod: () -> Unit,
    onRetry: () -> Unit,
) {
    OrderCard(title = "PAID FROM \u00b7 BUY", accent = hawkIndigo) {
        Text(
            text = "Which of your UPI accounts did you pay from?",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(12.dp))
        // First branch: a load error with an empty list shows a banner and Retry. Second: a
        // finished load with no methods shows the empty-state text. Otherwise the list is drawn,
        // so while methods are still loading nothing appears. Example: an error with three cached
        // methods shows the three cards and hides the error.
        when {
            uiState.buyMethodsError != null && uiState.buyMethods.isEmpty() -> {
                AuthErrorBanner(message = uiState.buyMethodsError)
                OutlinedButton(onClick = onRetry, modifier = Modifier.padding(top = 8.dp)) {
                    Text("Retry", style = MaterialTheme.typography.labelLarge)
                }
            }
            // Needs buyMethodsLoaded as well as an empty list, so the empty text is not shown
            // before the first load completes.
            uiState.buyMethodsLoaded && uiState.buyMethods.isEmpty() -> Text(
                text = "You have no BUY accounts yet. Add the UPI account you paid from to submit " +
                    "this payment.",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            else -> uiState.buyMethods.forEach { method ->
                SelectablePayoutMethodCard(
                    method = method,
                    selected = method.id == uiState.selectedBuyMethodId,
                    onClick = { onSelect(method.id) },
                    modifier = Modifier.padding(bottom = 8.dp),
                    enabled = !uiState.isSubmitting,
                )
            }
        }

        // buyMethodError is separate from the list's load error. It is shown under the picker in
        // every branch above, including the empty and error cases.
        uiState.buyMethodError?.let { error ->
            Text(
                text = error,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        // Stays visible in every branch, so a buyer with no BUY methods can still add one. Like
        // the cards, it is disabled while a submit is running.
        OutlinedButton(
            onClick = onAddBuyMethod,
            enabled = !uiState.isSubmitting,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            shape = RoundedCornerShape(14.dp),
        ) {
            Text("+ Add BUY method", style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
private fun SubmitUtrCard(
    utr: String,
    utrError: String?,
    submitError: String?,
    isSubmitting: Boolean,
    onUtrChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    OrderCard {
        Text(
            text = "I have paid",
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = "Enter the 12-digit UTR (UPI reference number) shown in your UPI app's payment details.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 4.dp),
        )
        Spacer(Modifier.height(12.dp))
        // The field shows only what the view model holds. Each keystroke goes to onUtrChange and
        // comes back through state. KeyboardType.Number only picks the keyboard and does not
        // filter input or cap the length.
        OutlinedTextField(
            value = utr,
            onValueChange = onUtrChange,
            label = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSubmitting,
            isError = utrError != null,
            supportingText = { Text(text = utrError ?: "${utr.length}/$UTR_LENGTH") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )

        // Errors from the submit call appear here, apart from the field-level UTR error above.
        submitError?.let {
            AuthErrorBanner(message = it, modifier = Modifier.padding(vertical = 8.dp))
        }

        Spacer(Modifier.height(4.dp))
        // isLoading follows isSubmitting, the same flag that disables the field and the method
        // picker.
        PrimaryActionButton(
            text = "Submit UTR",
            onClick = onSubmit,
            isLoading = isSubmitting,
        )
    }
}

/**
 * Previews the loaded form with an order, a BUY method list and an empty UTR.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun PayInPreview() {
    Hawk_WalletTheme {
        // Every callback is a no-op, so the preview only shows layout. selectedBuyMethodId 1L
        // marks the fixture method whose id is 1, if the list has one.
        PayInContent(
            uiState = PayInUiState(
                isLoading = false,
                intent = PayInIntentUiModel(
                    orderReference = "ORD-2026-00131",
                    amount = "10000.00",
                    payeeVpa = "payee.collect@examplebank",
                    payeeName = "Apna Pay",
                    upiUri = "upi://pay?pa=payee.collect@examplebank",
                    intentToken = "preview-token",
                ),
                order = PreviewFixtures.bankDetailsOrders[1],
                buyMethods = PreviewFixtures.buyMethods,
                selectedBuyMethodId = 1L,
                utr = "",
            ),
            snackbarHostState = remember { SnackbarHostState() },
            onBackClick = {},
            onRetry = {},
            onViewStatus = {},
            onOpenUpiApp = {},
            onCopyUpiId = {},
            onUtrChange = {},
            onSelectBuyMethod = {},
            onAddBuyMethod = {},
            onRetryBuyMethods = {},
            onSubmit = {},
        )
    }
}
