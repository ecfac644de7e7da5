/*
 * Transaction filter types, each pairing an API value with a display label.
 */
package com.example.hawk_wallet.ui.screens.home

enum class HistoryType(val apiValue: String, val label: String) {
    ALL("all", "All"),
    BUY("buy", "Buy"),
    SELL("sell", "Sell"),
}
