/*
 * Builds the support-chat destination. A SupportChatViewModel is created from one
 * SupportChatRepository and shown by SupportChatScreen, whose back action pops the navigation
 * stack.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.ui.screens.support.MemberSupportChatSource
import com.example.hawk_wallet.ui.screens.support.SupportChatScreen
import com.example.hawk_wallet.ui.screens.support.SupportChatViewModel

/**
 * Unlike the order destinations, this content reads nothing from the back-stack entry, because the
 * chat view model takes no id.
 */
internal class SupportChatEntryContent(
    private val navController: NavHostController,
    private val supportChatRepository: SupportChatRepository,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The factory is used only when the current view-model store has no SupportChatViewModel
        // yet, so later recompositions reuse the same instance and its chat state.
        val vm: SupportChatViewModel = viewModel(
            factory =
                viewModelFactory {
                    initializer {
                        // One repository fills both roles: wrapped as the member source and passed
                        // directly for attachments and files.
                        SupportChatViewModel(
                            source = MemberSupportChatSource(supportChatRepository),
                            repository = supportChatRepository,
                        )
                    }
                },
        )
        // Remembering the back lambda against navController gives the screen a stable callback
        // across recompositions.
        SupportChatScreen(
            viewModel = vm,
            onBackClick = remember(navController) { { navController.popBackStack() } },
        )
    }
}
