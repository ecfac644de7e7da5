/*
 * Provides small Compose pieces shared by admin screens, namely rupee amount labels, wrapped chip
 * layouts, a member text line, a right-aligned link button and a role gate. CompactAmountRow
 * measures every formatted amount before layout. It then shows CompactAmount entries side by side
 * or falls back to the orders AmountRow stacked in a Column. SuperAdminOnly picks a loader, the
 * given content or an access screen from a nullable role string.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.HawkBackTopBar
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.AmountRow
import com.example.hawk_wallet.ui.screens.orders.CenteredLoading
import com.example.hawk_wallet.ui.screens.orders.CenteredMessage

/** Small labelled amount for compact KPI rows. */
@Composable
fun CompactAmount(
    label: String,
    amount: String,
    modifier: Modifier = Modifier,
    emphasized: Boolean = false
) {
    Column(modifier = modifier) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1
        )
        // The amount arrives raw and is formatted here, and emphasis only switches the weight
        // between SemiBold and Bold.
        Text(
            text = DisplayFormat.rupees(amount),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasized) FontWeight.Bold else FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

/** Amounts side by side when each one fits its column on a single line; otherwise stacked one per line. */
@Composable
fun CompactAmountRow(vararg amounts: Triple<String, String, Boolean>, modifier: Modifier = Modifier) {
    val spacing = 12.dp
    // This is the same bodyMedium style CompactAmount renders, but in Bold, so the fit test also
    // covers emphasized entries.
    val style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
    val measurer = rememberTextMeasurer()

    // Only top padding is added, so maxWidth is the full width the caller allows.
    BoxWithConstraints(modifier = modifier.fillMaxWidth().padding(top = 8.dp)) {
        // Each column's width is the total width minus the gaps between columns, split evenly. For
        // example, 300dp with three amounts gives (300 - 2 × 12) / 3 = 92dp, converted to pixels
        // for comparison with measured text.
        val widthPx = with(LocalDensity.current) { ((maxWidth - spacing * (amounts.size - 1)) / amounts.size).toPx() }
        // A single amount that overflows its share switches the whole group to the stacked layout.
        // Labels are not measured, only the formatted values.
        val fits = amounts.all { (_, value, _) ->
            measurer.measure(DisplayFormat.rupees(value), style, maxLines = 1).size.width <= widthPx
        }
        if (fits) {
            Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
                // Giving every entry weight 1f makes the columns equal, which matches the
                // per-column width used in the fit test above.
                amounts.forEach { (label, amount, emphasized) ->
                    CompactAmount(label, amount, Modifier.weight(1f), emphasized)
                }
            }
        } else {
            Column {
                // In the fallback each entry gets its own full-width AmountRow, so long values are
                // not squeezed.
                amounts.forEach { (label, amount, emphasized) ->
                    AmountRow(label, amount, emphasize = emphasized)
                }
            }
        }
    }
}

/** Wraps chips onto multiple lines with fixed horizontal and vertical spacing. */
@Composable
fun TagFlow(modifier: Modifier = Modifier, content: @Composable FlowRowScope.() -> Unit) {
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content
    )
}

/** Single-line "Name · mobile" text; the mobile part is left out when blank. */
@Composable
fun MemberLine(name: String, mobileMasked: String?, modifier: Modifier = Modifier) {
    Text(
        text = if (mobileMasked.isNullOrBlank()) name else "$name \u00b7 $mobileMasked",
        modifier = modifier,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

/** Right-aligned text button row. */
@Composable
fun CardLinkRow(text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextButton(onClick = onClick) {
            Text(text = text, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Route/screen guard for super-admin-only admin destinations: shows a loader while the role is still
 * loading, the section for super admins, and an access message for anyone else.
 */
@Composable
fun SuperAdminOnly(role: String?, onBackClick: () -> Unit, content: @Composable () -> Unit) {
    when {
        // A null role is read as "still loading", so the loader stays until the caller supplies a
        // non-null value.
        role == null -> CenteredLoading()
        // Any non-null role that isSuperAdmin rejects falls through to the access screen. There,
        // both the top bar's back arrow and the Go back action call onBackClick.
        isSuperAdmin(role) -> content()
        else -> Scaffold(
            topBar = { HawkBackTopBar("Not available", onBackClick) },
            containerColor = MaterialTheme.colorScheme.background
        ) { padding ->
            CenteredMessage(
                title = "Super Admins only",
                message = "This section is available to Super Admin accounts only.",
                modifier = Modifier.padding(padding),
                actionLabel = "Go back",
                onAction = onBackClick
            )
        }
    }
}
