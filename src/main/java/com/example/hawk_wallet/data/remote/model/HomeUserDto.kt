package com.example.hawk_wallet.data.remote.model

// ── Home screen ───────────────────────────────────────────────────────────────

data class HomeUserDto(val id: Long, val name: String)
