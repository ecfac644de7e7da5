/*
 * Carries the method, a note and the boolean outcome of an ownership check.
 */
package com.example.hawk_wallet.data.remote.model

data class ApproveRecoveryRequest(
    val verification_method: String,
    val verification_note: String,
    val ownership_verified: Boolean
)
