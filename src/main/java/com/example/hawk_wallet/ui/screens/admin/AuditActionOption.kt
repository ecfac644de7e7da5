package com.example.hawk_wallet.ui.screens.admin

/** One audit action the log can be filtered by: its API value, display label and optional event count. */
data class AuditActionOption(val value: String, val label: String, val count: Int? = null)
