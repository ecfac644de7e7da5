/*
 * Lays out the admin order detail body as one vertically scrolling column: an optional error
 * banner, then status, customer, financial, pay-in, payout and timeline sections separated by
 * spacers. The screen state supplies the error and the payout flag, while the order model feeds
 * the sections.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AuthErrorBanner
import com.example.hawk_wallet.ui.model.AdminOrderUiModel
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding

/**
 * Scrollable admin order detail body shown inside the pull-to-refresh box.
 */
@Composable
internal fun BoxScope.AdminOrderDetailsPullToRefreshContent(
    uiState: AdminOrderDetailsUiState,
    order: AdminOrderUiModel,
    onOpenUser: (userId: Long) -> Unit,
    payoutActions: PayoutActions,
) {
    // Padding comes after verticalScroll, so it scrolls with the content instead of framing the
    // viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null error shows no banner, and the sections start at the top.
        uiState.error?.let {
            AuthErrorBanner(message = it, modifier = Modifier.padding(bottom = 12.dp))
        }

        OrderStatusSection(order = order)
        Spacer(Modifier.height(12.dp))
        // Remembering the lambda keyed on the callback and the order means a new one is made only
        // when either changes; it passes the order's memberId as the user id.
        CustomerSection(
            order = order,
            onViewCustomer = remember(onOpenUser, order) { { onOpenUser(order.memberId) } },
        )
        Spacer(Modifier.height(12.dp))
        FinancialSummarySection(order = order)
        Spacer(Modifier.height(12.dp))
        PayInSection(latestPayIn = order.latestPayIn, payInUpiId = order.payInUpiId)
        Spacer(Modifier.height(12.dp))
        // The state's canCreatePayout flag decides whether payout creation is offered.
        PayoutSection(
            order = order,
            showCreatePayout = uiState.canCreatePayout,
            payoutActions = payoutActions,
        )
        Spacer(Modifier.height(12.dp))
        TimelineSection(order = order)
        // The larger trailing spacer leaves room below the timeline at the scroll's end.
        Spacer(Modifier.height(24.dp))
    }
}
