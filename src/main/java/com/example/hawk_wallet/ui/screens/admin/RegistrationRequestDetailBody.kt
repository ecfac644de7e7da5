/*
 * Builds the content of the registration request detail screen from two overloads of the same
 * name, told apart by receiver scope and argument count. The BoxScope overload lays out a
 * scrolling column of cards and places the ColumnScope overload inside the first card, which shows
 * the applicant header, the status tag and the submission facts. Optional fields are rendered only
 * when present, so missing data shortens the cards rather than leaving empty rows. The review card
 * appears only once the request is no longer pending.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.format.DisplayFormat
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.screens.orders.DetailRow
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding

@Composable
internal fun ColumnScope.RegistrationRequestDetailBody(request: RegistrationRequestUi) {
    run {
        Row(verticalAlignment = Alignment.CenterVertically) {
            UserInitial(name = request.name, size = 56.dp)
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column the width left after the avatar and spacer, so a
            // long name is cut off with an ellipsis instead of widening the row.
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
        TagFlow(modifier = Modifier.padding(top = 12.dp)) { RegistrationRequestDetailStatusTag(request) }
        Spacer(Modifier.height(8.dp))
        DetailRow("Request ID", request.id.toString())
        DetailRow("Submitted", DisplayFormat.dateTime(request.submittedAt))
        // The row is left out entirely when the request has no recorded IP.
        request.requestIp?.let { DetailRow("Submitted from", it) }
    }
}

/** Scrollable registration detail inside the pull-to-refresh box: error banner, request, referral and review cards. */
@Composable
internal fun BoxScope.RegistrationRequestDetailBody(state: RegistrationRequestDetailUiState, request: RegistrationRequestUi) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
    ) {
        state.error?.let { AuthErrorBanner(message = it, modifier = Modifier.padding(bottom = 12.dp)) }
        // With a single argument this resolves to the ColumnScope overload above, not to this
        // BoxScope one, so it does not recurse.
        OrderCard { RegistrationRequestDetailBody(request) }
        Spacer(Modifier.height(12.dp))
        OrderCard(title = "REFERRAL") { RegistrationRequestDetailReferral(request) }
        if (!request.isPending) {
            Spacer(Modifier.height(12.dp))
            OrderCard(title = "REVIEW") {
                request.reviewedByName?.let { DetailRow("Reviewed by", it) }
                request.reviewedAt?.let { DetailRow("Reviewed", DisplayFormat.dateTime(it)) }
                // A blank reason counts the same as no reason and gets no row.
                if (request.rejectionReason.isNotBlank()) DetailRow("Reason", request.rejectionReason)
                request.createdUserId?.let { DetailRow("Member ID", it.toString()) }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}
