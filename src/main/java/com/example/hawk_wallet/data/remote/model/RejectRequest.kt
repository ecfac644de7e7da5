package com.example.hawk_wallet.data.remote.model

/**
 * Body of rejecting a registration, a recovery request or an account review.
 */
data class RejectRequest(val rejection_reason: String)
