/*
 * Pairs each filter chip with an optional status value and a label; ALL and AWAITING_ACTION carry
 * no status, and only the latter sets its flag.
 */
package com.example.hawk_wallet.ui.screens.admin

/** Filter chips for the order statuses, plus "All" and "Awaiting Action". */
enum class AdminOrderFilter(val apiStatus: String?, val label: String, val awaitingAction: Boolean = false) {
    ALL(null, "All"),
    AWAITING_ACTION(null, "Awaiting Action", awaitingAction = true),
    PAYMENT_REQUIRED("PAYMENT_REQUIRED", "Payment Required"),
    PAYMENT_UNDER_REVIEW("PAYMENT_UNDER_REVIEW", "Pay-In Under Review"),
    ACTIVE("ACTIVE", "Active"),
    PAYOUT_IN_PROGRESS("PAYOUT_IN_PROGRESS", "Payout in Progress"),
    COMPLETED("COMPLETED", "Completed"),
    EXPIRED("EXPIRED", "Expired"),
    CANCELLED("CANCELLED", "Cancelled");

    companion object {
        /**
         * Matches the exact constant name, so "ACTIVE" gives ACTIVE, but "active", null or unknown
         * text give ALL.
         */
        fun fromRoute(value: String?): AdminOrderFilter =
            entries.firstOrNull { it.name == value } ?: ALL
    }
}
