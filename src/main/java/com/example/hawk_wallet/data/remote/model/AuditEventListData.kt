/*
 * Holds one page of audit events with the action list and paging counters.
 */
package com.example.hawk_wallet.data.remote.model

data class AuditEventListData(
    val events: List<AuditEventDto>,
    val actions: List<AuditActionDto>,
    val page: Int,
    val page_size: Int,
    val total: Int,
    val has_next: Boolean,
)
