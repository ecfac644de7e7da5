package com.example.hawk_wallet.data.remote.model

// ── Recovery Request DTOs ─────────────────────────────────────────────────────

data class RecoveryReviewerDto(
    val id: Long,
    val name: String
)
