/*
 * Renders an error message in a rounded, coral-tinted row led by an error icon. When a title is
 * given, the title and message stack in a column beside the icon; otherwise the message stands
 * alone. The caller's modifier comes first in the chain, ahead of the banner's own width,
 * background and padding.
 */
package com.example.hawk_wallet.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.theme.HawkCoral
import com.example.hawk_wallet.ui.theme.HawkCoralSoft

/** Coral-soft error banner with an optional title. */
@Composable
fun AuthErrorBanner(
    message: String,
    modifier: Modifier = Modifier,
    title: String? = null
) {
    // Background is applied before padding so the coral fill covers the padded area. With a title,
    // the row is top-aligned so the icon lines up with the title line rather than the middle of
    // the two-line block.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(HawkCoralSoft, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = if (title != null) Alignment.Top else Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A null contentDescription leaves the icon decorative for accessibility services; the
        // text carries the meaning.
        Icon(
            Icons.Filled.ErrorOutline,
            contentDescription = null,
            tint = HawkCoral,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(8.dp))
        // Title and message share the coral colour and are told apart only by weight and type
        // size.
        if (title != null) {
            Column {
                Text(
                    title,
                    color = HawkCoral,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    message,
                    color = HawkCoral,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        } else {
            // The untitled message uses the same bodySmall style as the message under a title.
            Text(
                message,
                color = HawkCoral,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
