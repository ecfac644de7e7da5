package com.example.hawk_wallet.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Member bottom bar over the five HawkNavDestination tabs. */
@Composable
fun HawkBottomNavigation(
    selected: HawkNavDestination,
    onSelect: (HawkNavDestination) -> Unit
) {
    NavItemsBar(HawkNavDestination.entries, selected, onSelect)
}

/** Admin bottom bar over the five AdminNavDestination tabs, each with its text label. */
@Composable
fun AdminBottomNavText(
    selected: AdminNavDestination,
    onSelect: (AdminNavDestination) -> Unit
) {
    NavItemsBar(AdminNavDestination.entries, selected, onSelect)
}

@Composable
private fun <T : HawkNavItem> NavItemsBar(items: List<T>, selected: T, onSelect: (T) -> Unit) {
    NavigationBar {
        items.forEach { item ->
            val isSelected = item == selected
            NavigationBarItem(
                selected = isSelected,
                onClick = { if (!isSelected) onSelect(item) },
                icon = {
                    Icon(
                        if (isSelected) item.selectedIcon else item.unselectedIcon,
                        contentDescription = null
                    )
                },
                label = { Text(item.label) }
            )
        }
    }
}
