/*
 * Each filter carries the activation status passed to the list query; ALL passes null.
 */
package com.example.hawk_wallet.ui.screens.admin

enum class AdminAccountFilter(val isActive: Boolean?, val label: String) {
    ALL(null, "All"),
    ACTIVE(true, "Active"),
    DEACTIVATED(false, "Deactivated"),
}
