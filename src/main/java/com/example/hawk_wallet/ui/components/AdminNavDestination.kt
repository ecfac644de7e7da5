/*
 * Defines the fixed set of admin navigation tabs. Each one pairs a display label with a filled
 * icon for its selected state and an outlined icon for its unselected state. They are exposed
 * through the HawkNavItem properties that the constructor overrides.
 */
package com.example.hawk_wallet.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * values() and ordinal follow declaration order, so moving an entry changes its ordinal and its
 * place in values().
 */
enum class AdminNavDestination(
    override val label: String,
    override val selectedIcon: ImageVector,
    override val unselectedIcon: ImageVector
) : HawkNavItem {
    /**
     * Arguments run label, then selected (filled) icon, then unselected (outlined) icon, matching
     * the constructor.
     */
    DASHBOARD("Dashboard", Icons.Filled.Dashboard, Icons.Outlined.Dashboard),
    ORDERS("Orders",    Icons.Filled.ReceiptLong, Icons.Outlined.ReceiptLong),
    USERS("Users",     Icons.Filled.People,      Icons.Outlined.People),
    SUPPORT("Support",   Icons.Filled.SupportAgent, Icons.Outlined.SupportAgent),
    MORE("More",      Icons.Filled.MoreHoriz,   Icons.Outlined.MoreHoriz)
}
