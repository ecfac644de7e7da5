/*
 * Converts status strings into order states, each with a display label.
 */
package com.example.hawk_wallet.ui.model

enum class OrderStatus(val label: String) {
    PAYMENT_REQUIRED("Payment required"),
    PAYMENT_UNDER_REVIEW("Payment under review"),
    ACTIVE("Active"),
    PAYOUT_IN_PROGRESS("Payout in progress"),
    COMPLETED("Completed"),
    EXPIRED("Expired"),
    CANCELLED("Cancelled"),
    UNKNOWN("Unknown");

    companion object {
        /**
         * Matches constant names exactly, so "ACTIVE" gives ACTIVE, while "active" or any unknown
         * text gives UNKNOWN instead of throwing as valueOf would.
         */
        fun fromApi(value: String): OrderStatus {
            return entries.firstOrNull { it.name == value } ?: UNKNOWN
        }
    }
}
