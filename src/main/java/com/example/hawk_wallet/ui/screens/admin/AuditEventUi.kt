/*
 * Display model of one audit event with text fields ready to show; ipAddress and metadata may be
 * left out.
 */
package com.example.hawk_wallet.ui.screens.admin

data class AuditEventUi(
    val id: Long,
    val action: String,
    val actionLabel: String,
    val actorText: String,
    val actorMobileMasked: String?,
    val target: String,
    val createdAt: String,
    val ipAddress: String? = null,
    val metadata: List<Pair<String, String>> = emptyList(),
)
