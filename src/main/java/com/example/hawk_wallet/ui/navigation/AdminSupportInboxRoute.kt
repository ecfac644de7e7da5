package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.ui.components.AdminBottomNavText
import com.example.hawk_wallet.ui.components.AdminNavDestination
import com.example.hawk_wallet.ui.screens.support.AdminSupportInboxScreen
import com.example.hawk_wallet.ui.screens.support.AdminSupportInboxViewModel

/** Content of the admin support inbox tab; a row opens that conversation's chat. */
internal class AdminSupportInboxRoute(
    private val navController: NavHostController,
    private val supportChatRepository: SupportChatRepository,
    private val onAdminBottomNavSelect: (AdminNavDestination) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val vm: AdminSupportInboxViewModel = viewModel(
            factory = viewModelFactory {
                initializer { AdminSupportInboxViewModel(supportChatRepository) }
            },
        )
        AdminSupportInboxScreen(
            viewModel = vm,
            onConversationClick = { id -> navController.navigate(HawkRoutes.adminSupportChat(id)) },
        ) {
            AdminBottomNavText(
                selected = AdminNavDestination.SUPPORT,
                onSelect = onAdminBottomNavSelect,
            )
        }
    }
}
