/*
 * Renders the scrollable body of the admin account detail screen from a loaded admin and the
 * screen state. The invoke method stacks four things in one column: an optional error banner, a
 * header card, a workload card and an optional note on why the status is locked. The two card
 * bodies come from private factory functions that return ColumnScope lambdas, which are handed to
 * OrderCard as its content. Only the error comes from uiState; everything else is read from admin,
 * and the only state kept here is the remembered scroll position.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.example.hawk_wallet.ui.format.DisplayFormat

/**
 * Takes admin as a separate non-null value because the admin field in the state is nullable, so
 * the caller must have a loaded admin before building this content.
 */
internal class AdminAccountDetailPullToRefreshContent(
    private val uiState: AdminAccountDetailUiState,
    private val admin: AdminAccountUi,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // fillMaxSize keeps the column filling the box even when its content is short, and
        // verticalScroll lets longer content scroll inside it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The banner shows only when error is non-null, and it sits above the cards rather
            // than replacing them, so the admin data already on screen stays visible.
            uiState.error?.let { message ->
                AuthErrorBanner(
                    message = message,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
            }
            // The header card is given no title; its whole body is the lambda built from admin.
            OrderCard(
                content = AdminAccountDetailHeaderContent(
                    admin = admin,
                ),
            )
            Spacer(Modifier.height(12.dp))
            OrderCard(
                title = "WORKLOAD",
                content = AdminAccountDetailWorkloadContent(
                    admin = admin,
                ),
            )
            // A note is shown only when the status cannot be changed; when it can, nothing takes
            // its place.
            if (!admin.canChangeStatus) {
                Text(
                    text = when {
                        // isSelf is checked first, so an admin viewing their own account always
                        // gets this text, even if some other rule would also block the change. Any
                        // other locked case falls to the Super Admin text.
                        admin.isSelf -> "You can't change the status of your own account."
                        else -> "Super Admin accounts can't be changed here."
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
            // Adds bottom space so the last item does not sit flush against the end of the scroll.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** Header card body: initial, name, masked mobile, tags and join date. */
private fun AdminAccountDetailHeaderContent(admin: AdminAccountUi): @Composable ColumnScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        UserInitial(name = admin.name, size = 56.dp)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the name column the row width left after the avatar and gap, so a long
        // name is cut off with an ellipsis instead of pushing past the card.
        Column(Modifier.weight(1f)) {
            Text(
                text = admin.name,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = admin.mobileMasked,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    AdminAccountTags(admin, modifier = Modifier.padding(top = 12.dp))
    Text(
        text = "Joined ${DisplayFormat.day(admin.dateJoined)}",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(top = 8.dp),
    )
}

/** Workload card body: the four workload counts. */
private fun AdminAccountDetailWorkloadContent(admin: AdminAccountUi): @Composable ColumnScope.() -> Unit = {
    WorkloadStrip(admin.workload)
}
