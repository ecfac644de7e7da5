/*
 * Shows the details of one claimable offer. The public screen collects the view model's state and
 * passes only the offer to a private stateless content function, which the preview also calls with
 * sample data. A null offer replaces the body with a message that leads back and removes the claim
 * button. Navigation goes through the two callbacks, and nothing here changes state.
 */
package com.example.hawk_wallet.ui.screens.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.OfferUiModel
import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkEmerald

@Composable
fun OfferDetailsScreen(
    viewModel: ClaimViewModel,
    onBackClick: () -> Unit,
    onClaimClick: () -> Unit,
) {
    // collectAsState recomposes on each new uiState emission, so the screen follows the offer as
    // it changes, including when it turns null while the screen is open.
    val uiState by viewModel.uiState.collectAsState()
    // Only the offer and the callbacks are passed down, so the content can render without a view
    // model, as the preview does.
    OfferDetailsContent(
        offer = uiState.offer,
        onBackClick = onBackClick,
        onClaimClick = onClaimClick,
    )
}

@Composable
private fun OfferDetailsContent(
    offer: OfferUiModel?,
    onBackClick: () -> Unit,
    onClaimClick: () -> Unit,
) {
    Scaffold(
        topBar = {
            HawkBackTopBar(title = "Order Details", onBackClick = onBackClick)
        },
        bottomBar = {
            // The CTA only exists in the available state.
            // When the offer is gone there is nothing to claim
            if (offer != null) {
                // The button uses the same horizontal padding as the scrolling column, so it lines
                // up with the cards above it.
                PrimaryActionButton(
                    text = "Claim",
                    onClick = onClaimClick,
                    modifier = Modifier.padding(
                        horizontal = screenHorizontalPadding,
                        vertical = 16.dp,
                    ),
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        if (offer == null) {
            // innerPadding keeps the message clear of the top bar. Its action reuses onBackClick,
            // so the top bar and the message both leave the screen the same way.
            CenteredMessage(
                title = "This order is no longer open",
                message = "Go back to Orders to see what is available now.",
                modifier = Modifier.padding(innerPadding),
                actionLabel = "Back to Orders",
                onAction = onBackClick,
            )
            // Returning from the Scaffold content lambda stops the column from being built, and it
            // lets Kotlin smart-cast offer to non-null for every field access below.
            return@Scaffold
        }

        // padding(innerPadding) comes before verticalScroll so the scroll area stays between the
        // bars. The second padding comes after it, so that spacing scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = screenHorizontalPadding,
                    vertical = 8.dp,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Key Info 1: what the user pays
            OrderCard(title = "YOU PAY NORTHWIND") {
                Text(
                    text = DisplayFormat.rupees(offer.orderAmount),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    text = "The order amount, paid once to Northwind's UPI account after you claim.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            Spacer(Modifier.height(12.dp))

            // Key Info 2: the income breakdown and the payout target
            OrderCard(title = "YOU RECEIVE", accent = hawkEmerald) {
                // These rows show orderAmount, incomeAmount and payoutTarget as the model gives
                // them, and nothing here computes the target from the other two.
                AmountRow("Order amount", offer.orderAmount)
                AmountRow(
                    "Income (${DisplayFormat.percent(offer.incomeRate)})",
                    offer.incomeAmount,
                )
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 6.dp),
                    color = MaterialTheme.colorScheme.outline,
                )
                AmountRow(
                    label = "Payout target",
                    amount = offer.payoutTarget,
                    emphasize = true,
                )
                Text(
                    text = "Paid to the payment method you choose next, after your payment is confirmed.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }

            // validTo is optional. When it is null, both the spacer and the text are skipped, so
            // no empty gap is left at the bottom.
            offer.validTo?.let {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "Available until ${DisplayFormat.dateTime(it)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Preview
@Composable
private fun OfferDetailsPreview() {
    // previewOffer() supplies a non-null offer, so this preview shows only the available state
    // with its claim button.
    Hawk_WalletTheme { OfferDetailsContent(offer = previewOffer(), onBackClick = {}, onClaimClick = {}) }
}
