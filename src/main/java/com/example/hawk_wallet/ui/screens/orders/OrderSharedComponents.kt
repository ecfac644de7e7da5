/*
 * Building blocks shared across screens: a primary button, centred loading and message states, a
 * titled card, label–value rows and a payout destination row. They hold no state of their own, and
 * each draws only from its parameters and the Material theme. The only conversions are rupee
 * formatting in AmountRow and the provider lookup in PayoutDestination. Where a block takes a
 * Modifier, it appends its own fill and padding to the caller's modifier rather than replacing it.
 */
package com.example.hawk_wallet.ui.screens.orders

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.model.OrderPayoutMethodUiModel
import com.example.hawk_wallet.ui.model.PaymentProviderOption

/** Horizontal padding shared by the order, profile, support and team screens. */
val screenHorizontalPadding: Dp = 20.dp

/**
 * Two top-level vals whose names differ only in case would both compile to a JVM getter named
 * getScreenHorizontalPadding. JvmName gives this one a different getter name, so the file
 * compiles. Both hold the same 20 dp.
 */
@get:JvmName("getScreenHorizontalPaddingConstant")
val ScreenHorizontalPadding: Dp = screenHorizontalPadding

/** Full-width primary button; while [isLoading] it shows a spinner and takes no clicks. */
@Composable
fun PrimaryActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isLoading: Boolean = false,
) {
    // Because enabled is combined with !isLoading, a loading button ignores clicks even when the
    // caller passes enabled = true.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp),
        enabled = enabled && !isLoading,
        shape = RoundedCornerShape(14.dp),
    ) {
        // The spinner sits before the text rather than replacing it, so the label stays readable
        // while loading.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = MaterialTheme.colorScheme.onPrimary,
            )
            Spacer(Modifier.width(10.dp))
        }
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}

/** A title and an optional message centred in the available space, with an optional action button. */
@Composable
fun CenteredMessage(
    title: String,
    message: String?,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: () -> Unit = {},
) {
    // fillMaxSize is added after the caller's modifier, so the box always takes all the space it
    // is given, and the content is centred inside 20 dp of side padding.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = screenHorizontalPadding),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // A null, empty or whitespace-only message is skipped along with its spacer.
            if (!message.isNullOrBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
            // The button appears only when a label is given. onAction defaults to a no-op, so
            // callers that only show a message can pass neither.
            if (actionLabel != null) {
                Spacer(Modifier.height(16.dp))
                OutlinedButton(onClick = onAction) { Text(actionLabel) }
            }
        }
    }
}

/** A spinner centred in the available space. */
@Composable
fun CenteredLoading(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/** Rounded surface card with an optional small caps title, tinted by [accent] when given. */
@Composable
fun OrderCard(
    modifier: Modifier = Modifier,
    title: String? = null,
    accent: Color? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // With an accent, the border uses it at 40% alpha and the title uses it at full strength;
    // without one, both fall back to theme colours.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, accent?.copy(alpha = 0.4f) ?: MaterialTheme.colorScheme.outlineVariant),
    ) {
        // spacedBy(4.dp) also applies on both sides of the title spacer, so the title and the
        // first content sit 4 + 4 + 4 = 12 dp apart, while content rows are 4 dp apart.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            if (title != null) {
                Text(
                    title,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.sp,
                    color = accent ?: MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(4.dp))
            }
            content()
        }
    }
}

/** Label on the left, value on the right; [highlight] makes the value bold. */
@Composable
fun DetailRow(label: String, value: String, highlight: Boolean = false) {
    // Both texts have weight(1f), so label and value each get half the row and wrap within it. Top
    // alignment keeps the first line of a wrapped value level with its label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(12.dp))
        Text(
            value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (highlight) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.End,
            modifier = Modifier.weight(1f),
        )
    }
}

/** A rupee amount row; [amount] is the raw API value and is formatted here. */
@Composable
fun AmountRow(label: String, amount: String, emphasize: Boolean = false) {
    // Setting emphasize moves both label and amount to larger, bolder styles and gives the label
    // the stronger onSurface colour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            style = if (emphasize) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasize) FontWeight.SemiBold else FontWeight.Normal,
            color = if (emphasize) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        // The amount passed in is formatted here on every recomposition, so callers must pass the
        // raw value rather than text that is already formatted.
        Text(
            DisplayFormat.rupees(amount),
            style = if (emphasize) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasize) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/** Where a payout goes: the provider's logo (or initial) and name, and the UPI ID. */
@Composable
fun PayoutDestination(method: OrderPayoutMethodUiModel, modifier: Modifier = Modifier) {
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // When no logo resource is found for the provider code, a tinted circle with the first
        // letter of the provider name is drawn instead.
        val logo = PaymentProviderOption.fromCode(method.providerCode)?.logoRes
        if (logo != null) {
            Image(painterResource(logo), contentDescription = null, modifier = Modifier.size(36.dp))
        } else {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    method.providerName.take(1).uppercase(),
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(method.providerName, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            Text(
                method.upiId,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
