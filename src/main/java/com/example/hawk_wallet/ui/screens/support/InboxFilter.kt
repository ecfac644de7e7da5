/*
 * Inbox statuses, each pairing the API status value with a display label.
 */
package com.example.hawk_wallet.ui.screens.support

enum class InboxFilter(val apiStatus: String, val label: String) {
    OPEN("OPEN", "Open"),
    CLOSED("CLOSED", "Closed"),
}
