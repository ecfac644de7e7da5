/*
 * Carries one audit event record whose fields mirror snake_case JSON keys.
 */
package com.example.hawk_wallet.data.remote.model

import com.google.gson.JsonElement

/**
 * The actor may be absent, while ip_address and metadata default to null; metadata keeps its
 * values as raw JSON elements.
 */
data class AuditEventDto(
    val id: Long,
    val action: String,
    val action_label: String,
    val actor: AuditActorDto?,
    val target_type: String,
    val target_id: String,
    val created_at: String,
    val ip_address: String? = null,
    val metadata: Map<String, JsonElement>? = null,
)
