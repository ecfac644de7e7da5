/*
 * Declares the whole navigation graph and the callbacks its destinations share. A few view models
 * are built once at host level and handed to several destinations, so a flow that spans screens,
 * such as a claim or setting a new password after login, reads and writes one instance. Local
 * navigation lambdas enforce the back-stack rules: member tabs are pushed single-top, admin tabs
 * reset to the dashboard, and detail screens are pushed on top. A session-expiry collector runs
 * beside the graph and sends the user back to login. Route arguments are declared through longArg
 * and optionalString.
 */
package com.example.hawk_wallet.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.navArgument
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.repository.AdminDashboardRepository
import com.example.hawk_wallet.data.repository.AdminManagementRepository
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.AdminUserRepository
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.data.repository.BuyMethodRepository
import com.example.hawk_wallet.data.repository.HomeRepository
import com.example.hawk_wallet.data.repository.OrderRepository
import com.example.hawk_wallet.data.repository.PayoutMethodRepository
import com.example.hawk_wallet.data.repository.ProfileRepository
import com.example.hawk_wallet.data.repository.SupportChatRepository
import com.example.hawk_wallet.data.repository.TeamRepository
import com.example.hawk_wallet.ui.components.AdminNavDestination
import com.example.hawk_wallet.ui.components.HawkNavDestination
import com.example.hawk_wallet.ui.screens.auth.forgot.SetNewPasswordScreen
import com.example.hawk_wallet.ui.screens.auth.forgot.SetNewPasswordViewModel
import com.example.hawk_wallet.ui.screens.auth.login.LoginScreen
import com.example.hawk_wallet.ui.screens.auth.login.LoginViewModel
import com.example.hawk_wallet.ui.screens.orders.ClaimViewModel
import com.example.hawk_wallet.ui.screens.paymethods.BuyMethodsViewModel
import com.example.hawk_wallet.ui.screens.paymethods.PaymentMethodsViewModel
import com.example.hawk_wallet.ui.screens.support.SupportUnreadViewModel

/**
 * The app's navigation graph: the member routes at the root and the nested graph "admin". The
 * view models that several destinations share are created here, once, outside every destination.
 */
@Composable
fun HawkNavHost(
    navController: NavHostController,
    authRepository: AuthRepository,
    homeRepository: HomeRepository,
    payoutMethodRepository: PayoutMethodRepository,
    buyMethodRepository: BuyMethodRepository,
    orderRepository: OrderRepository,
    adminOrderRepository: AdminOrderRepository,
    adminDashboardRepository: AdminDashboardRepository,
    adminUserRepository: AdminUserRepository,
    adminManagementRepository: AdminManagementRepository,
    teamRepository: TeamRepository,
    profileRepository: ProfileRepository,
    supportChatRepository: SupportChatRepository,
    sessionManager: SessionManager,
    startDestination: String,
) {
    // Called outside NavHost, so viewModel() uses the host's own ViewModelStoreOwner rather than a
    // back stack entry; ORDERS, CHOOSE_PAYOUT_METHOD and OFFER_DETAILS all receive this one
    // instance, so state set on one of those screens is seen on the next.
    val claimViewModel: ClaimViewModel = viewModel(
        factory = viewModelFactory { initializer { ClaimViewModel(orderRepository, payoutMethodRepository) } }
    )
    // Shared by WALLET, ADD_PAYMENT_METHOD and PAYMENT_METHOD_DETAILS, so those screens work on
    // one state.
    val paymentMethodsViewModel: PaymentMethodsViewModel = viewModel(
        factory = viewModelFactory { initializer { PaymentMethodsViewModel(payoutMethodRepository) } }
    )
    // Shared by WALLET, PAY_IN and ADD_BUY_METHOD in the same way.
    val buyMethodsViewModel: BuyMethodsViewModel = viewModel(
        factory = viewModelFactory { initializer { BuyMethodsViewModel(buyMethodRepository) } }
    )
    val supportUnreadViewModel: SupportUnreadViewModel = viewModel(
        factory = viewModelFactory { initializer { SupportUnreadViewModel(supportChatRepository) } }
    )
    // Lives outside both the LOGIN and the SET_NEW_PASSWORD entries, so what login passes to
    // start() is still held when the set-password screen opens.
    val setNewPasswordViewModel: SetNewPasswordViewModel = viewModel(
        factory = viewModelFactory { initializer { SetNewPasswordViewModel(authRepository, sessionManager) } }
    )

    // Keyed on navController, so the collector starts once per controller and is cancelled when
    // the host leaves composition. Each emission of sessionExpired opens LOGIN with the back stack
    // cleared by popUpTo(0), so Back cannot return to a signed-in screen.
    LaunchedEffect(navController) {
        sessionManager.sessionExpired.collect {
            navController.navigate(HawkRoutes.LOGIN) { popUpTo(0) }
        }
    }

    // launchSingleTop stops a second copy of a route from being pushed when it is already on top,
    // for example when Team is tapped while Team is showing.
    val openTeam = { navController.navigate(HawkRoutes.TEAM) { launchSingleTop = true } }
    val openProfile = { navController.navigate(HawkRoutes.PROFILE) { launchSingleTop = true } }
    val openSupport = { navController.navigate(HawkRoutes.SUPPORT) { launchSingleTop = true } }
    val openOrders = { navController.navigate(HawkRoutes.ORDERS) { launchSingleTop = true } }
    val onBottomNavSelect: (HawkNavDestination) -> Unit = { destination ->
        when (destination) {
            // Home is never pushed again: the stack is popped down to the existing HOME entry,
            // which stays (inclusive = false), and every screen opened above it is dropped.
            HawkNavDestination.HOME -> navController.popBackStack(HawkRoutes.HOME, inclusive = false)
            HawkNavDestination.ORDERS -> openOrders()
            HawkNavDestination.WALLET -> navController.navigate(HawkRoutes.WALLET) { launchSingleTop = true }
            HawkNavDestination.TEAM -> openTeam()
            HawkNavDestination.PROFILE -> openProfile()
        }
    }
    // Admin profile is pushed on top of the current tab, without single-top or popping.
    val openAdminProfile = { navController.navigate(HawkRoutes.ADMIN_PROFILE) }
    // Each admin tab first pops everything above ADMIN_DASHBOARD, so tabs never pile up. For
    // example, dashboard, users, user details, then Orders leaves dashboard, orders. With
    // single-top, choosing Dashboard again keeps a single dashboard entry.
    val openAdminTab: (String) -> Unit = { route ->
        navController.navigate(route) {
            popUpTo(HawkRoutes.ADMIN_DASHBOARD)
            launchSingleTop = true
        }
    }
    val onAdminBottomNavSelect: (AdminNavDestination) -> Unit = { destination ->
        openAdminTab(
            when (destination) {
                AdminNavDestination.DASHBOARD -> HawkRoutes.ADMIN_DASHBOARD
                // Orders goes through adminOrders() rather than a plain constant, because its
                // destination is declared with an optional filter argument.
                AdminNavDestination.ORDERS -> HawkRoutes.adminOrders()
                AdminNavDestination.USERS -> HawkRoutes.ADMIN_USERS
                AdminNavDestination.SUPPORT -> HawkRoutes.ADMIN_SUPPORT_INBOX
                AdminNavDestination.MORE -> HawkRoutes.ADMIN_MORE
            }
        )
    }
    // Detail screens are pushed on top, so Back returns to the list or record that opened them;
    // the Long fills the route's required id argument.
    val openAdminUser: (Long) -> Unit = { navController.navigate(HawkRoutes.adminUserDetails(it)) }
    val openAdminOrder: (Long) -> Unit = { navController.navigate(HawkRoutes.adminOrderDetails(it)) }

    // startDestination comes from the caller, so the first screen is chosen outside the graph.
    NavHost(navController = navController, startDestination = startDestination) {
        // The login view model is created inside the destination, so it belongs to the LOGIN back
        // stack entry and is cleared when that entry is popped after a successful login.
        composable(HawkRoutes.LOGIN) { entry ->
            val loginViewModel: LoginViewModel = viewModel(
                factory = viewModelFactory { initializer { LoginViewModel(authRepository, sessionManager) } }
            )
            // A one-shot message that SET_NEW_PASSWORD's onLeave writes into this entry's
            // SavedStateHandle. It starts as null, and onNoticeShown resets it to null so it is
            // shown once.
            val notice by entry.savedStateHandle
                .getStateFlow<String?>(HawkRoutes.LOGIN_NOTICE_KEY, null)
                .collectAsState()
            // On login the role picks the destination and LOGIN is popped inclusively, so Back
            // does not return to the form. When a password change is required, start(ticket) runs
            // on the shared view model before navigating, so the set-password screen finds the
            // ticket already loaded.
            LoginScreen(
                viewModel = loginViewModel,
                notice = notice,
                onNoticeShown = { entry.savedStateHandle[HawkRoutes.LOGIN_NOTICE_KEY] = null },
                onLoggedIn = { role ->
                    navController.navigate(HawkRoutes.destinationForRole(role)) {
                        popUpTo(HawkRoutes.LOGIN) { inclusive = true }
                    }
                },
                onPasswordChangeRequired = { ticket ->
                    setNewPasswordViewModel.start(ticket)
                    navController.navigate(HawkRoutes.SET_NEW_PASSWORD)
                },
                onForgotPasswordClick = { navController.navigate(HawkRoutes.FORGOT_PASSWORD) },
            )
        }
        composable(HawkRoutes.FORGOT_PASSWORD) {
            with(ForgotPasswordDestination(navController, authRepository)) { Content(it) }
        }
        // Completing clears the whole stack and opens the role's home. Leaving returns to an
        // existing LOGIN entry; if popBackStack finds none it returns false, and a fresh LOGIN
        // opens on a cleared stack. Either way LOGIN is then the current entry, so the notice
        // lands in the handle the LOGIN destination reads. Writing it before navigating would put
        // it on the set-password entry instead.
        composable(HawkRoutes.SET_NEW_PASSWORD) {
            SetNewPasswordScreen(
                viewModel = setNewPasswordViewModel,
                onCompleted = { role ->
                    navController.navigate(HawkRoutes.destinationForRole(role)) { popUpTo(0) }
                },
                onLeave = { notice ->
                    if (!navController.popBackStack(HawkRoutes.LOGIN, inclusive = false)) {
                        navController.navigate(HawkRoutes.LOGIN) { popUpTo(0) }
                    }
                    navController.currentBackStackEntry?.savedStateHandle?.set(HawkRoutes.LOGIN_NOTICE_KEY, notice)
                },
            )
        }
        composable(HawkRoutes.HOME) {
            HawkNavHostHomeContent(navController, openTeam, openProfile, openSupport, homeRepository, supportUnreadViewModel)
        }
        composable(HawkRoutes.WALLET) {
            // Destination objects are built with their dependencies and then invoked with the
            // AnimatedContentScope and the back stack entry.
            PaymentMethodsDestination(
                paymentMethodsViewModel, buyMethodsViewModel, navController, openOrders, openTeam, openProfile
            )(this, it)
        }
        composable(HawkRoutes.USDT) { UsdtUnavailableDestination(navController)(this, it) }
        composable(HawkRoutes.TEAM) { TeamDestination(this, it, navController, onBottomNavSelect, teamRepository) }
        // The team level may be left out of the route, and the destination then reads null for it.
        composable(HawkRoutes.TEAM_MEMBERS, optionalString(HawkRoutes.TEAM_LEVEL_ARG)) {
            TeamMembersRoute(navController, teamRepository)(this, it)
        }
        composable(HawkRoutes.PROFILE) {
            ProfileDestination(
                navController, openOrders, openTeam, onBottomNavSelect, profileRepository, authRepository, sessionManager
            )(it)
        }
        composable(HawkRoutes.SUPPORT) { SupportChatEntryContent(navController, supportChatRepository)(this, it) }
        composable(HawkRoutes.ORDERS) {
            OrdersDestination(this, it, navController, claimViewModel, onBottomNavSelect, orderRepository)
        }
        composable(HawkRoutes.COMMISSION_HISTORY) { CommissionHistoryRoute(navController, teamRepository)(this, it) }
        composable(HawkRoutes.TRANSACTION_HISTORY) {
            TransactionHistoryDestination(navController, homeRepository)(this, it)
        }
        // The order id is a required Long argument of the route.
        composable(HawkRoutes.PAY_IN, longArg(HawkRoutes.ORDER_ID_ARG)) {
            PayInEntryContent(navController, buyMethodsViewModel, orderRepository, buyMethodRepository)(this, it)
        }
        composable(HawkRoutes.ORDER_STATUS, longArg(HawkRoutes.ORDER_ID_ARG)) {
            OrderStatusEntryContent(navController, orderRepository)(this, it)
        }
        composable(HawkRoutes.ADD_BUY_METHOD) { AddBuyMethodDestination(buyMethodsViewModel, navController)(this, it) }
        composable(HawkRoutes.ADD_PAYMENT_METHOD) {
            AddPaymentMethodDestination(this, it, paymentMethodsViewModel, navController)
        }
        composable(HawkRoutes.PAYMENT_METHOD_DETAILS) {
            PaymentMethodDetailsDestination(this, it, paymentMethodsViewModel, navController)
        }
        composable(HawkRoutes.BALANCE_DETAIL) { HawkNavHostBalanceDetailContent(it, navController, homeRepository) }
        composable(HawkRoutes.CHOOSE_PAYOUT_METHOD) {
            with(ChoosePayoutMethodDestination(claimViewModel, navController)) { Content(it) }
        }
        composable(HawkRoutes.OFFER_DETAILS) {
            with(OfferDetailsDestination(claimViewModel, navController)) { Content(it) }
        }
        composable(HawkRoutes.PROFILE_PERSONAL_INFO) {
            PersonalInfoDestination(navController, profileRepository, sessionManager)(it)
        }
        composable(HawkRoutes.PROFILE_CHANGE_PASSWORD) {
            with(ChangePasswordDestination(navController, profileRepository, sessionManager)) { Content(it) }
        }

        // Nested graph: navigating to ADMIN_GRAPH opens ADMIN_DASHBOARD, and every admin route
        // lives under it.
        navigation(startDestination = HawkRoutes.ADMIN_DASHBOARD, route = HawkRoutes.ADMIN_GRAPH) {
            composable(HawkRoutes.ADMIN_DASHBOARD) {
                AdminDashboardEntry(
                    sessionManager, openAdminProfile, navController, openAdminTab, onAdminBottomNavSelect,
                    adminDashboardRepository
                )(this, it)
            }
            // The filter is optional and reads as null when absent; the bottom-nav Orders tab
            // reaches this route through adminOrders().
            composable(HawkRoutes.ADMIN_ORDERS, optionalString(HawkRoutes.ORDER_FILTER_ARG)) {
                HawkNavHostAdminOrdersRoute(navController, adminOrderRepository, onAdminBottomNavSelect)(this, it)
            }
            composable(HawkRoutes.ADMIN_ORDER_DETAILS, longArg(HawkRoutes.ORDER_ID_ARG)) {
                HawkNavHostAdminOrderDetailsRoute(navController, openAdminUser, adminOrderRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_USERS) {
                AdminUsersRoute(navController, adminUserRepository, onAdminBottomNavSelect)(this, it)
            }
            composable(HawkRoutes.ADMIN_MORE) {
                AdminMoreRoute(sessionManager, navController, onAdminBottomNavSelect)(this, it)
            }
            // Admin profile reuses the profile content without the member bottom-nav callbacks
            // that PROFILE receives.
            composable(HawkRoutes.ADMIN_PROFILE) {
                ProfileScreenContent(navController, profileRepository, authRepository, sessionManager).Content(this, it)
            }
            composable(HawkRoutes.ADMIN_REPORTS) {
                HawkNavHostAdminReportsRoute(navController, adminManagementRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_PERSONAL_INFO) {
                PersonalInfoScreenContent(navController, profileRepository, sessionManager).Content(this, it)
            }
            composable(HawkRoutes.ADMIN_CREATE_OFFER) { CreateOfferEntry(navController, adminOrderRepository)(this, it) }
            composable(HawkRoutes.ADMIN_USER_DETAILS, longArg(HawkRoutes.USER_ID_ARG)) {
                HawkNavHostAdminUserDetailRoute(sessionManager, navController, openAdminOrder, adminUserRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_PAY_INS, optionalString(HawkRoutes.STATUS_ARG)) {
                HawkNavHostAdminPayInsRoute(navController, adminOrderRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_PAY_IN_DETAILS, longArg(HawkRoutes.PAY_IN_ID_ARG)) {
                AdminPayInDetailRoute(navController, openAdminOrder, openAdminUser, adminOrderRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_PAYOUTS, optionalString(HawkRoutes.STATUS_ARG)) {
                AdminPayoutsRoute(navController, adminOrderRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_PAYOUT_DETAILS, longArg(HawkRoutes.PAYOUT_ID_ARG)) {
                AdminPayoutDetailRoute(navController, openAdminOrder, openAdminUser, adminOrderRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_REGISTRATIONS) {
                RegistrationRequestsEntry(sessionManager, navController, adminManagementRepository, it)
            }
            composable(HawkRoutes.ADMIN_REGISTRATION_DETAILS, longArg(HawkRoutes.REVIEW_REQUEST_ID_ARG)) {
                RequestRoute(sessionManager, navController, adminManagementRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_RECOVERY_REQUESTS) {
                RecoveryRequestsRoute(sessionManager, navController, adminManagementRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_RECOVERY_DETAILS, longArg(HawkRoutes.REVIEW_REQUEST_ID_ARG)) {
                RecoveryRequestDetailRoute(sessionManager, navController, adminManagementRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_ACCOUNTS) {
                HawkNavHostAdminAccountsRoute(navController, adminManagementRepository)()
            }
            composable(HawkRoutes.ADMIN_ADD_ACCOUNT) {
                AddAdminRoute(sessionManager, navController, adminManagementRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_ACCOUNT_DETAILS, longArg(HawkRoutes.ADMIN_ACCOUNT_ID_ARG)) {
                // The id is read here from the entry's arguments and passed in; when the arguments
                // bundle is missing it falls back to 0.
                val adminId = it.arguments?.getLong(HawkRoutes.ADMIN_ACCOUNT_ID_ARG) ?: 0L
                AdminAccountDetailContent(navController, adminManagementRepository, adminId)()
            }
            composable(HawkRoutes.ADMIN_SUPPORT_INBOX) {
                AdminSupportInboxRoute(navController, supportChatRepository, onAdminBottomNavSelect)(this, it)
            }
            // Conversation ids are declared as required strings, unlike the Long ids of the other
            // detail routes.
            composable(
                HawkRoutes.ADMIN_SUPPORT_CHAT,
                listOf(navArgument(HawkRoutes.CONVERSATION_ID_ARG) { type = NavType.StringType }),
            ) {
                AdminSupportChatRoute(navController, supportChatRepository, sessionManager)(this, it)
            }
            composable(HawkRoutes.ADMIN_AUDIT_LOG) {
                AuditLogNoIdRoute(sessionManager, navController, adminManagementRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_AUDIT_EVENT_DETAILS, longArg(HawkRoutes.AUDIT_EVENT_ID_ARG)) {
                AuditEventDetailRoute(sessionManager, navController, adminManagementRepository)(this, it)
            }
            composable(HawkRoutes.ADMIN_SYSTEM_REPORT) {
                SystemReportRoute(sessionManager, navController, adminManagementRepository)(this, it)
            }
        }
    }
}

/**
 * Declares one required, non-nullable Long argument, which the route must carry.
 */
private fun longArg(name: String): List<NamedNavArgument> = listOf(navArgument(name) { type = NavType.LongType })

/**
 * Nullable with a default of null, so the route may omit the argument and the destination then
 * receives null.
 */
private fun optionalString(name: String): List<NamedNavArgument> = listOf(
    navArgument(name) {
        type = NavType.StringType
        nullable = true
        defaultValue = null
    }
)
