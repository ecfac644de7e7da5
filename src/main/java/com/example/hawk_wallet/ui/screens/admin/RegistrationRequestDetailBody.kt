package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.screens.orders.DetailRow

internal class RegistrationRequestDetailBody(private val request: RegistrationRequestUi) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserInitial(name = request.name, size = 56.dp)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives this column the width left after the 56dp initial and 14dp spacer.
            // A long name then ellipsizes on one line instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(
                    text = request.name,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = request.mobileMasked,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Uses the status-only tag, so no Referred tag appears in this header.
        TagFlow(modifier = Modifier.padding(top = 12.dp), content = RegistrationRequestDetailStatusTag(request))
        Spacer(Modifier.height(8.dp))
        DetailRow("Request ID", request.id.toString())
        DetailRow("Submitted", DisplayFormat.dateTime(request.submittedAt))
        // With no request IP the row is left out entirely rather than shown blank.
        request.requestIp?.let { DetailRow("Submitted from", it) }
    }
}
