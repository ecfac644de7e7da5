/*
 * Lists registration-request status filters, each pairing a status value with a label.
 */
package com.example.hawk_wallet.ui.screens.admin

enum class RegistrationFilter(val status: String?, val label: String) {
    PENDING("PENDING", "Pending"),
    APPROVED("APPROVED", "Approved"),
    REJECTED("REJECTED", "Rejected"),
    ALL(null, "All"),
}
