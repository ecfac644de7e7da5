package com.example.hawk_wallet.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.ui.screens.admin.isSuperAdmin
import com.example.hawk_wallet.ui.screens.support.AdminSupportChatScreen
import com.example.hawk_wallet.ui.screens.support.AdminSupportChatSource
import com.example.hawk_wallet.ui.screens.support.SupportChatViewModel

/** Content of one admin support conversation; the id comes from the "conversationId" route argument. */
internal class AdminSupportChatRoute(
    private val navController: NavHostController,
    private val supportChatRepository: SupportChatRepository,
    private val sessionManager: SessionManager,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val conversationId = backStackEntry.arguments?.getString("conversationId").orEmpty()
        val role by sessionManager.roleFlow.collectAsState(initial = null)
        val vm: SupportChatViewModel = viewModel(
            factory = viewModelFactory {
                initializer {
                    SupportChatViewModel(AdminSupportChatSource(supportChatRepository, conversationId), supportChatRepository)
                }
            },
        )
        AdminSupportChatScreen(
            viewModel = vm,
            isSuperAdmin = isSuperAdmin(role),
            onBackClick = { navController.popBackStack() },
        )
    }
}
