package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.example.hawk_wallet.ui.screens.profile.ProfileTag
import com.example.hawk_wallet.ui.theme.HawkCoral

@Composable
internal fun FlowRowScope.RecoveryRequestTagsContent(request: RecoveryRequestUi) {
    // The status tag is always shown first.
    ProfileTag(
        label = reviewStatusLabel(request.status),
        color = reviewStatusColor(request.status)
    )
    // The Deactivated tag is added only for inactive users.
    if (!request.userActive) {
        ProfileTag(label = "Deactivated", color = HawkCoral)
    }
}
