/*
 * Groups the profile screen's callbacks, each a no-op by default so callers pass only those they
 * need; bottom-nav selection receives the chosen destination.
 */
package com.example.hawk_wallet.ui.screens.profile

import com.example.hawk_wallet.ui.components.HawkNavDestination

data class ProfileActions(
    val onBackClick: () -> Unit = {},
    val onPersonalInfoClick: () -> Unit = {},
    val onPaymentMethodsClick: () -> Unit = {},
    val onOrdersClick: () -> Unit = {},
    val onTeamClick: () -> Unit = {},
    val onChangePasswordClick: () -> Unit = {},
    val onLoggedOut: () -> Unit = {},
    val onBottomNavSelect: (HawkNavDestination) -> Unit = {},
)
