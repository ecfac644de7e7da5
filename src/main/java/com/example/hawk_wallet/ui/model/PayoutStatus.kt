package com.example.hawk_wallet.ui.model

/** Payout status with its display label; unrecognised API values map to [UNKNOWN]. */
enum class PayoutStatus(val label: String) {
    PENDING("Pending"),
    PAID("Paid"),
    FAILED("Failed"),
    CANCELLED("Cancelled"),
    UNKNOWN("Unknown"),
    ;

    companion object {
        /**
         * Matches the constant name exactly, so "paid" or "Paid" yields UNKNOWN.
         */
        fun fromApi(value: String): PayoutStatus = entries.firstOrNull { it.name == value } ?: UNKNOWN
    }
}
