/*
 * Defines the fixed set of navigation destinations as enum constants. Each constant carries a text
 * label, a filled icon for the selected state and an outlined icon otherwise, which fulfils the
 * HawkNavItem contract.
 */
package com.example.hawk_wallet.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The constructor parameters override the interface properties directly, so each constant supplies
 * its values once and can be passed wherever a HawkNavItem is expected. Declaration order fixes
 * the ordinal and entries order.
 */
enum class HawkNavDestination(
    override val label: String,
    override val selectedIcon: ImageVector,
    override val unselectedIcon: ImageVector
) : HawkNavItem {
    /**
     * Each constant pairs the Filled and Outlined variants of the same Material icon.
     */
    HOME(
        label = "Home",
        selectedIcon = Icons.Filled.Home,
        unselectedIcon = Icons.Outlined.Home
    ),
    ORDERS(
        label = "Orders",
        selectedIcon = Icons.Filled.ReceiptLong,
        unselectedIcon = Icons.Outlined.ReceiptLong
    ),
    WALLET(
        label = "Wallet",
        selectedIcon = Icons.Filled.AccountBalanceWallet,
        unselectedIcon = Icons.Outlined.AccountBalanceWallet
    ),
    TEAM(
        label = "Team",
        selectedIcon = Icons.Filled.Groups,
        unselectedIcon = Icons.Outlined.Groups
    ),
    PROFILE(
        label = "Profile",
        selectedIcon = Icons.Filled.Person,
        unselectedIcon = Icons.Outlined.Person
    )
}
