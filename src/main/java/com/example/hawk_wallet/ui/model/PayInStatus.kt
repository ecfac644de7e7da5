/*
 * Maps pay-in status names from the API to enum values, each carrying a display label.
 */
package com.example.hawk_wallet.ui.model

enum class PayInStatus(val label: String) {
    UNDER_REVIEW("Under review"),
    CONFIRMED("Confirmed"),
    REJECTED("Rejected"),
    UNKNOWN("Unknown");

    companion object {
        fun fromApi(value: String): PayInStatus {
            // Matching is exact and case-sensitive on the constant name: "CONFIRMED" gives
            // CONFIRMED, while "confirmed" or any unlisted value gives UNKNOWN.
            return entries.firstOrNull { it.name == value } ?: UNKNOWN
        }
    }
}
