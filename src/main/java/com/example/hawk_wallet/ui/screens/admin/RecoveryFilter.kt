package com.example.hawk_wallet.ui.screens.admin

/** Recovery request status filters; [status] is null for [ALL]. */
enum class RecoveryFilter(val status: String?, val label: String) {
    /**
     * Each status string equals its constant name; only ALL breaks this, with null.
     */
    PENDING("PENDING", "Pending"),
    APPROVED("APPROVED", "Approved"),
    COMPLETED("COMPLETED", "Completed"),
    REJECTED("REJECTED", "Rejected"),
    EXPIRED("EXPIRED", "Expired"),
    ALL(null, "All"),
}
