/*
 * Carries the reason for rejecting a pay-in, plus an idempotency key.
 */
package com.example.hawk_wallet.data.remote.model

data class RejectPayInRequest(val rejection_reason: String, val idempotency_key: String)
