/*
 * Shows a registration request's review status as a single profile tag, with its label and color
 * derived from that status.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

@Composable
internal fun FlowRowScope.RegistrationRequestDetailStatusTag(request: RegistrationRequestUi) {
    com.example.hawk_wallet.ui.screens.profile.ProfileTag(reviewStatusLabel(request.status), reviewStatusColor(request.status))
}
