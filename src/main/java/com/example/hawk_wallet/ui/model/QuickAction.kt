/*
 * Defines the four quick actions. Each one pairs a short label with a Material filled icon, and
 * they keep their declaration order.
 */
package com.example.hawk_wallet.ui.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CurrencyExchange
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.TaskAlt
import androidx.compose.ui.graphics.vector.ImageVector

enum class QuickAction(val label: String, val icon: ImageVector) {
    USDT("USDT", Icons.Filled.CurrencyExchange),
    TASK("Task", Icons.Filled.TaskAlt),
    TEAM("Team", Icons.Filled.Groups),
    ORDER("Order", Icons.Filled.ReceiptLong),
}
