/*
 * Drives the payout-method picker shown when a user claims an offer. The stateful entry point
 * collects the view model's ClaimUiState, starts the method load once and turns a set
 * claimedOrderId into a single onClaimed callback. ChoosePayoutMethodContent holds no state of its
 * own: it maps the state into one of several body views and a bottom action, and sends user input
 * back through lambdas. The body shows the missing-offer message, a loading spinner, a load error,
 * an empty state or the selectable method list.
 */
package com.example.hawk_wallet.ui.screens.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.components.SelectablePayoutMethodCard
import com.example.hawk_wallet.ui.model.OfferUiModel
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme

/**
 * The claim sheet: choose one of my saved payment methods as the payout destination and claim
 * the offer. Shows an empty state pointing to add a payment method when none exist yet.
 */
@Composable
fun ChoosePayoutMethodScreen(
    viewModel: ClaimViewModel,
    onBackClick: () -> Unit,
    onAddPaymentMethod: () -> Unit,
    onBackToOrders: () -> Unit,
    onClaimed: (claimedOrderId: Long) -> Unit,
) {
    // Each new state the view model emits recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()

    // Keyed on Unit, so the load starts when the screen enters composition and does not run again
    // on recomposition.
    LaunchedEffect(Unit) { viewModel.loadMethods() }

    // A set claimedOrderId signals a finished claim: mark it handled, then report it.
    LaunchedEffect(uiState.claimedOrderId) {
        uiState.claimedOrderId?.let { claimedOrderId ->
            viewModel.claimHandled()
            onClaimed(claimedOrderId)
        }
    }

    // The content gets only state and lambdas, so it can be rendered without a view model.
    ChoosePayoutMethodContent(
        uiState = uiState,
        onBackClick = onBackClick,
        onSelect = viewModel::selectMethod,
        onRetry = viewModel::loadMethods,
        onClaim = viewModel::claim,
        onAddPaymentMethod = onAddPaymentMethod,
        onBackToOrders = onBackToOrders,
    )
}

@Composable
internal fun ChoosePayoutMethodContent(
    uiState: ClaimUiState,
    onBackClick: () -> Unit,
    onSelect: (paymentMethodId: Long) -> Unit,
    onRetry: () -> Unit,
    onClaim: () -> Unit,
    onAddPaymentMethod: () -> Unit,
    onBackToOrders: () -> Unit,
) {
    val offer = uiState.offer
    // A claim needs an open offer and at least one loaded method. For example, a present offer
    // with no methods gives false, and the bottom bar then shows no claim button.
    val canClaim = offer != null && !uiState.offerUnavailable && uiState.methods.isNotEmpty()

    Scaffold(
        topBar = {
            HawkBackTopBar("Choose Payout Method", onBackClick)
        },
        bottomBar = {
            Column(
                modifier = Modifier.padding(horizontal = screenHorizontalPadding, vertical = 16.dp),
            ) {
                // The unavailable flag is checked before canClaim. If neither holds, the bar is an
                // empty column.
                if (uiState.offerUnavailable) {
                    PrimaryActionButton("Back to Orders", onBackToOrders)
                } else if (canClaim) {
                    // The button stays shown but disabled until the user picks a method.
                    // isClaiming switches it to its loading look while the claim is in progress.
                    PrimaryActionButton(
                        "Confirm & Claim",
                        onClaim,
                        enabled = uiState.selectedMethodId != null,
                        isLoading = uiState.isClaiming,
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        val contentModifier = Modifier.padding(innerPadding)
        // The branches are checked in order, so each later branch can assume the earlier
        // conditions failed. For example, every branch after the first has a non-null offer.
        when {
            offer == null -> CenteredMessage(
                title = "This order is no longer open",
                message = "Go back to Orders to see what is available now.",
                modifier = contentModifier,
                actionLabel = "Back to Orders",
                onAction = onBackToOrders,
            )

            // The spinner covers the gap before the first load has finished. For example,
            // methodsLoaded false, methodsLoading false and no error still shows the spinner, not
            // the empty state.
            uiState.methods.isEmpty() && (uiState.methodsLoading || !uiState.methodsLoaded) && uiState.methodsError == null -> CenteredLoading(contentModifier)

            // The error screen appears only when the list is empty. An error with methods already
            // loaded falls through to the list, and the error text is not shown there.
            uiState.methods.isEmpty() && uiState.methodsError != null -> CenteredMessage(
                title = "Couldn't load your payment methods",
                message = uiState.methodsError,
                modifier = contentModifier,
                actionLabel = "Retry",
                onAction = onRetry,
            )

            // This branch is reached only once loading has finished with no error and no methods.
            uiState.methods.isEmpty() -> CenteredMessage(
                title = "Add a payment method first",
                message = "Your payout is sent to one of your saved UPI payment " +
                    "methods. Add one to claim this order.",
                modifier = contentModifier,
                actionLabel = "Add Payment Method",
                onAction = onAddPaymentMethod,
            )

            else -> LazyColumn(
                modifier = contentModifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = screenHorizontalPadding, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The offer is smart-cast to non-null here because the first branch handled null.
                item {
                    OfferSummary(offer)
                }
                // When a claim fails, its error banner sits between the summary and the methods.
                uiState.claimError?.let { claimError ->
                    item { AuthErrorBanner(claimError) }
                }
                // Keying by id ties each card to its method across list updates. Selection
                // compares ids, so exactly one card is highlighted when selectedMethodId matches a
                // method.
                items(uiState.methods, key = { it.id }) { method ->
                    SelectablePayoutMethodCard(
                        method = method,
                        selected = uiState.selectedMethodId == method.id,
                        onClick = { onSelect(method.id) },
                    )
                }
            }
        }
    }
}

/** The offer being claimed: what the member pays and the payout it earns. */
@Composable
private fun OfferSummary(offer: OfferUiModel) {
    OrderCard(title = "ORDER") {
        AmountRow("You pay", offer.orderAmount)
        AmountRow("Payout target", offer.payoutTarget, emphasize = true)
    }
}

/**
 * The sample state selects id 2L, so the method with that id, if any, is drawn as selected.
 */
@Preview(showBackground = true)
@Composable
private fun ChoosePayoutMethodPreview() {
    Hawk_WalletTheme {
        // Previews render the pure content with sample state.
        ChoosePayoutMethodContent(
            uiState = ClaimUiState(
                offer = SampleOffer,
                methods = SampleMethods,
                selectedMethodId = 2L,
            ),
            onBackClick = {},
            onSelect = {},
            onRetry = {},
            onClaim = {},
            onAddPaymentMethod = {},
            onBackToOrders = {},
        )
    }
}
