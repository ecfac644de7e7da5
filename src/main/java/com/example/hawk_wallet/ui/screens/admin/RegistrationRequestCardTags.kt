/*
 * Renders the tags for a registration request card in a flow row: a status tag always, plus a
 * "Referred" tag when a referral code was supplied.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.example.hawk_wallet.ui.theme.hawkIndigo

@Composable
internal fun FlowRowScope.RegistrationRequestCardTags(request: RegistrationRequestUi) {
    com.example.hawk_wallet.ui.screens.profile.ProfileTag(reviewStatusLabel(request.status), reviewStatusColor(request.status))
    if (request.referralCode.isNotBlank()) com.example.hawk_wallet.ui.screens.profile.ProfileTag("Referred", hawkIndigo)
}
