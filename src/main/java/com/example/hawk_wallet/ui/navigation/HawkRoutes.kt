/*
 * Holds the route strings for the app's navigation graph. These are path patterns with {name}
 * segments, optional query patterns such as ?filter={filter}, argument-name constants and a few
 * saved-state key names. The builder functions turn a pattern into a concrete route by replacing
 * the "{arg}" token with the value's string form. Most builders form that token from the matching
 * _ARG constant, so the pattern and the constant must spell the argument the same way.
 * destinationForRole picks between the admin graph and the home screen.
 */
package com.example.hawk_wallet.ui.navigation

object HawkRoutes {
    const val LOGIN = "login"
    const val FORGOT_PASSWORD = "forgot_password"
    const val SET_NEW_PASSWORD = "set_new_password"
    const val HOME = "home"
    const val WALLET = "wallet"
    const val USDT = "usdt"
    const val TEAM = "team"
    /**
     * teamMembers replaces the literal "{level}" rather than building the token from this
     * constant, so renaming it means also editing TEAM_MEMBERS and teamMembers by hand.
     */
    const val TEAM_LEVEL_ARG = "level"
    const val TEAM_MEMBERS = "team_members?level={level}"
    const val PROFILE = "profile"
    const val SUPPORT = "support"
    const val ORDERS = "orders"
    const val COMMISSION_HISTORY = "commission_history"
    const val TRANSACTION_HISTORY = "transaction_history"
    /**
     * Shared by PAY_IN, ORDER_STATUS and ADMIN_ORDER_DETAILS. payIn, orderStatus and
     * adminOrderDetails all build their "{orderId}" token from it.
     */
    const val ORDER_ID_ARG = "orderId"
    const val PAY_IN = "pay_in/{orderId}"
    const val ORDER_STATUS = "order_status/{orderId}"

    /**
     * This is the route of a nested graph, not of a single screen. destinationForRole returns it
     * for admin roles.
     */
    const val ADMIN_GRAPH = "admin"
    const val ADMIN_DASHBOARD = "admin_dashboard"
    const val ADMIN_ORDERS = "admin_orders?filter={filter}"
    const val ORDER_FILTER_ARG = "filter"
    const val ADMIN_ORDER_DETAILS = "admin_order_details/{orderId}"
    const val ADMIN_USERS = "admin_users"
    const val ADMIN_MORE = "admin_more"
    const val ADMIN_PROFILE = "admin_profile"
    const val ADMIN_REPORTS = "admin_reports"
    const val ADMIN_PERSONAL_INFO = "admin_personal_info"
    const val ADMIN_CREATE_OFFER = "admin_create_offer"
    const val ADMIN_USER_DETAILS = "admin_user_details/{userId}"
    const val USER_ID_ARG = "userId"
    const val ADMIN_PAY_INS = "admin_pay_ins?status={status}"
    /**
     * Shared by the query patterns of both ADMIN_PAY_INS and ADMIN_PAYOUTS.
     */
    const val STATUS_ARG = "status"
    const val ADMIN_PAY_IN_DETAILS = "admin_pay_in_details/{payInId}"
    const val PAY_IN_ID_ARG = "payInId"
    const val ADMIN_PAYOUTS = "admin_payouts?status={status}"
    const val ADMIN_PAYOUT_DETAILS = "admin_payout_details/{payoutId}"
    const val PAYOUT_ID_ARG = "payoutId"
    const val ADMIN_REGISTRATIONS = "admin_registrations"
    const val ADMIN_REGISTRATION_DETAILS = "admin_registration_details/{requestId}"
    /**
     * Shared by ADMIN_REGISTRATION_DETAILS and ADMIN_RECOVERY_DETAILS, so both detail routes read
     * the same argument name.
     */
    const val REVIEW_REQUEST_ID_ARG = "requestId"
    const val ADMIN_RECOVERY_REQUESTS = "admin_recovery_requests"
    const val ADMIN_RECOVERY_DETAILS = "admin_recovery_details/{requestId}"
    const val ADMIN_ACCOUNTS = "admin_accounts"
    const val ADMIN_ADD_ACCOUNT = "admin_add_account"
    const val ADMIN_ACCOUNT_DETAILS = "admin_account_details/{adminId}"
    const val ADMIN_ACCOUNT_ID_ARG = "adminId"
    const val ADMIN_SUPPORT_INBOX = "admin_support_inbox"
    const val ADMIN_SUPPORT_CHAT = "admin_support_chat/{conversationId}"
    const val CONVERSATION_ID_ARG = "conversationId"
    const val ADMIN_AUDIT_LOG = "admin_audit_log"
    const val ADMIN_AUDIT_EVENT_DETAILS = "admin_audit_event_details/{eventId}"
    const val AUDIT_EVENT_ID_ARG = "eventId"
    const val ADMIN_SYSTEM_REPORT = "admin_system_report"
    const val ADD_BUY_METHOD = "add_buy_method"
    const val ADD_PAYMENT_METHOD = "add_payment_method"
    const val PAYMENT_METHOD_DETAILS = "payment_method_details"
    const val BALANCE_DETAIL = "balance_detail"
    const val CHOOSE_PAYOUT_METHOD = "choose_payout_method"
    const val OFFER_DETAILS = "offer_details"
    const val PROFILE_PERSONAL_INFO = "profile_personal_info"
    const val PROFILE_CHANGE_PASSWORD = "profile_change_password"

    /**
     * These are key names, not routes. None of the builders below uses them.
     */
    const val WALLET_TAB_KEY = "wallet_tab"
    const val PROFILE_MESSAGE_KEY = "profile_message"
    const val LOGIN_NOTICE_KEY = "login_notice"

    /**
     * With null, the result is the bare "team_members" with no query at all. For example, 3 gives
     * "team_members?level=3".
     */
    fun teamMembers(level: Int?): String =
        if (level == null) "team_members" else TEAM_MEMBERS.replace("{level}", level.toString())

    fun adminOrderDetails(orderId: Long): String =
        ADMIN_ORDER_DETAILS.replace("{$ORDER_ID_ARG}", orderId.toString())

    /**
     * A null filter drops the query part. "PENDING" gives "admin_orders?filter=PENDING", with the
     * filter inserted verbatim. adminPayIns and adminPayouts follow the same rule for status.
     */
    fun adminOrders(filter: String? = null): String =
        if (filter == null) "admin_orders" else ADMIN_ORDERS.replace("{$ORDER_FILTER_ARG}", filter)

    fun adminPayIns(status: String? = null): String =
        if (status == null) "admin_pay_ins" else ADMIN_PAY_INS.replace("{$STATUS_ARG}", status)

    /**
     * The Long is written in decimal, so 42 gives "admin_pay_in_details/42". The other Long-based
     * detail builders work the same way.
     */
    fun adminPayInDetails(payInId: Long): String =
        ADMIN_PAY_IN_DETAILS.replace("{$PAY_IN_ID_ARG}", payInId.toString())

    fun adminPayouts(status: String? = null): String =
        if (status == null) "admin_payouts" else ADMIN_PAYOUTS.replace("{$STATUS_ARG}", status)

    fun adminPayoutDetails(payoutId: Long): String =
        ADMIN_PAYOUT_DETAILS.replace("{$PAYOUT_ID_ARG}", payoutId.toString())

    fun adminUserDetails(userId: Long): String =
        ADMIN_USER_DETAILS.replace("{$USER_ID_ARG}", userId.toString())

    fun adminAccountDetails(adminId: Long): String =
        ADMIN_ACCOUNT_DETAILS.replace("{$ADMIN_ACCOUNT_ID_ARG}", adminId.toString())

    fun adminAuditEventDetails(eventId: Long): String =
        ADMIN_AUDIT_EVENT_DETAILS.replace("{$AUDIT_EVENT_ID_ARG}", eventId.toString())

    fun adminRegistrationDetails(requestId: Long): String =
        ADMIN_REGISTRATION_DETAILS.replace("{$REVIEW_REQUEST_ID_ARG}", requestId.toString())

    fun adminRecoveryDetails(requestId: Long): String =
        ADMIN_RECOVERY_DETAILS.replace("{$REVIEW_REQUEST_ID_ARG}", requestId.toString())

    /**
     * Unlike the other path builders, this one takes a String and inserts it unchanged into the
     * path segment.
     */
    fun adminSupportChat(conversationId: String): String =
        ADMIN_SUPPORT_CHAT.replace("{$CONVERSATION_ID_ARG}", conversationId)

    fun payIn(orderId: Long): String =
        PAY_IN.replace("{$ORDER_ID_ARG}", orderId.toString())

    fun orderStatus(orderId: Long): String =
        ORDER_STATUS.replace("{$ORDER_ID_ARG}", orderId.toString())

    /** The admin graph for ADMIN/SUPER_ADMIN, otherwise the home screen. */
    fun destinationForRole(role: String?): String =
        if (role == "ADMIN" || role == "SUPER_ADMIN") ADMIN_GRAPH else HOME
}
