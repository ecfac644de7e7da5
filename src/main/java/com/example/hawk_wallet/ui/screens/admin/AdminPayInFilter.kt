/*
 * Pairs each pay-in filter with its API status and label; fromApi returns UNDER_REVIEW for null or
 * unknown statuses, never ALL.
 */
package com.example.hawk_wallet.ui.screens.admin

enum class AdminPayInFilter(
    val apiStatus: String?,
    val label: String,
) {
    UNDER_REVIEW("UNDER_REVIEW", "Under Review"),
    CONFIRMED("CONFIRMED", "Confirmed"),
    REJECTED("REJECTED", "Rejected"),
    ALL(null, "All");

    companion object {
        fun fromApi(value: String?): AdminPayInFilter =
            value?.let { status -> entries.firstOrNull { it.apiStatus == status } } ?: UNDER_REVIEW
    }
}
