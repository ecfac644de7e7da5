/*
 * Fills the label slot of the status dialog's confirm button. While a submit is running it shows
 * an 18dp spinner in place of text; otherwise it shows the word that matches the requested change.
 * Because it implements the composable RowScope function type, an instance can be passed anywhere
 * a button content lambda is expected.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private class StatusDialogButtonContent(
    private val isSubmitting: Boolean,
    private val activate: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (isSubmitting) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = if (activate) "Activate" else "Deactivate",
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
