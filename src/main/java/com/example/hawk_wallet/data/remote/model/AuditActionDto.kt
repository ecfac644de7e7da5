package com.example.hawk_wallet.data.remote.model

/**
 * One audit action the log can be filtered by: its wire value and its display label.
 */
data class AuditActionDto(
    val value: String,
    val label: String,
)
