/*
 * Renders the admin More tab as a scrollable column of cards, one card per AdminMoreSection that
 * has something to show, each listing AdminMoreItem entries as clickable icon-and-title rows.
 * Which items appear depends only on the role passed in. Item clicks and bottom-nav selections go
 * straight back to the caller through the two callbacks. The screen keeps no state of its own
 * apart from the scroll position.
 */
package com.example.hawk_wallet.ui.screens.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.hawk_wallet.ui.components.AdminBottomNavText
import com.example.hawk_wallet.ui.components.AdminNavDestination
import com.example.hawk_wallet.ui.screens.orders.OrderCard
import com.example.hawk_wallet.ui.screens.orders.screenHorizontalPadding

/**
 * The "More" tab: the operations, account and super-admin shelves. Super-admin items are listed only
 * for a SUPER_ADMIN; a null role (still loading) shows none of them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminMoreScreen(
    role: String?,
    onItemClick: (AdminMoreItem) -> Unit,
    onBottomNavSelect: (AdminNavDestination) -> Unit,
) {
    // innerPadding from the Scaffold keeps the scrolling column clear of the top app bar and the
    // bottom nav. The bottom nav always marks MORE as selected on this screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("More", fontWeight = FontWeight.SemiBold) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        bottomBar = { AdminBottomNavText(selected = AdminNavDestination.MORE, onSelect = onBottomNavSelect) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = screenHorizontalPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Sections come out in enum declaration order, and items inside each section keep
            // AdminMoreItem declaration order. Reordering either enum therefore reorders the
            // screen.
            AdminMoreSection.entries.forEach { section ->
                val items = AdminMoreItem.entries.filter {
                    // An item passes when it belongs to this section and is either unrestricted or
                    // the role passes isSuperAdmin. Unrestricted items appear for every role,
                    // including a null role.
                    it.section == section && (!it.superAdminOnly || isSuperAdmin(role))
                }
                // When every item in a section is filtered out, the section gets no card at all,
                // so no empty header is drawn.
                if (items.isNotEmpty()) {
                    // The card header is the section title upper-cased, matching the other
                    // uppercase card titles used by OrderCard.
                    OrderCard(title = section.title.uppercase()) {
                        items.forEach { item ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onItemClick(item) }
                                    .padding(vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The icon has no content description because the title Text in
                                // the same clickable row already labels the item.
                                Icon(item.icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                                Spacer(Modifier.width(16.dp))
                                Text(item.title, style = MaterialTheme.typography.bodyLarge)
                            }
                        }
                    }
                }
            }
        }
    }
}
