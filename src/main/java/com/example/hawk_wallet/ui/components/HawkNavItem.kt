/*
 * Contract for navigation entries: a label plus selected and unselected icons.
 */
package com.example.hawk_wallet.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

interface HawkNavItem {
    val label: String
    val selectedIcon: ImageVector
    val unselectedIcon: ImageVector
}
