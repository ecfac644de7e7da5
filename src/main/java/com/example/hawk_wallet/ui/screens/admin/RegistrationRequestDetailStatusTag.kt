package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

/**
 * Same status tag as the card, but never the Referred tag.
 */
internal class RegistrationRequestDetailStatusTag(private val request: RegistrationRequestUi) : @Composable FlowRowScope.() -> Unit {
    @Composable
    override fun invoke(scope: FlowRowScope) {
        com.example.hawk_wallet.ui.screens.profile.ProfileTag(reviewStatusLabel(request.status), reviewStatusColor(request.status))
    }
}
