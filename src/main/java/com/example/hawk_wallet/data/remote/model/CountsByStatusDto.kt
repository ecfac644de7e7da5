/*
 * Carries a total count and per-status counts keyed by status string.
 */
package com.example.hawk_wallet.data.remote.model

data class CountsByStatusDto(val total: Int, val by_status: Map<String, Int>)
