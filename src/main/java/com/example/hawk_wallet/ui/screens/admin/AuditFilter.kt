/*
 * Criteria for filtering audit events, each optional and null by default.
 */
package com.example.hawk_wallet.ui.screens.admin

data class AuditFilter(
    val action: String? = null,
    val dateFrom: String? = null,
    val dateTo: String? = null,
)
