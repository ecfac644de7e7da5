/*
 * Draws a heading block: a small tinted tag, then a title and a smaller description, stacked top
 * to bottom and aligned to the start edge. SellSectionHeader composes SellTag first, and both take
 * their typography from MaterialTheme, so they need a theme around them. The preview supplies one
 * with Hawk_WalletTheme.
 */
package com.example.hawk_wallet.ui.screens.paymethods

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.theme.Hawk_WalletTheme
import com.example.hawk_wallet.ui.theme.hawkEmerald
import com.example.hawk_wallet.ui.theme.hawkEmeraldSoft

/**
 * The caller's modifier goes only on the outer Column, while the tag, spacers and texts get fresh
 * modifiers, so padding or width passed in shapes the whole block rather than each child.
 */
@Composable
fun SellSectionHeader(
    title: String,
    description: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SellTag()
        // The 10 dp gap after the tag and the 4 dp gap after the title keep the title closer to
        // its description than to the tag.
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = description,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
fun SellTag(modifier: Modifier = Modifier) {
    Text(
        text = "SELL \u00B7 Receive Money",
        modifier = modifier
            .background(hawkEmeraldSoft, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        color = hawkEmerald,
    )
}

@Preview(showBackground = true)
@Composable
private fun SellSectionHeaderPreview() {
    Hawk_WalletTheme {
        SellSectionHeader(
            title = "Where should we pay you?",
            description = "Add your UPI address or show us your PhonePe, " +
                "Google Pay, Paytm or BHIM QR once \u2014 after that " +
                "we'll route every payout to the same method until " +
                "you change it.",
        )
    }
}
