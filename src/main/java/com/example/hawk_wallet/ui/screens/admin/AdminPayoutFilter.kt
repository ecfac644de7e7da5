package com.example.hawk_wallet.ui.screens.admin

/** Payout list filter. `apiStatus` is the value sent to the backend. */
enum class AdminPayoutFilter(val apiStatus: String?, val label: String) {
    PENDING("PENDING", "Pending"),
    PAID("PAID", "Paid"),
    CANCELLED("CANCELLED", "Cancelled"),
    ALL(null, "All");

    companion object {
        /**
         * Null or unrecognised values fall back to PENDING; null never maps to ALL.
         */
        fun fromApi(value: String?): AdminPayoutFilter =
            value?.let { v -> entries.firstOrNull { it.apiStatus == v } } ?: PENDING
    }
}
