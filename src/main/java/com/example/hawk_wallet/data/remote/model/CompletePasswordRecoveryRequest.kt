/*
 * Carries the new password entered twice to finish password recovery.
 */
package com.example.hawk_wallet.data.remote.model

data class CompletePasswordRecoveryRequest(
    val new_password: String,
    val confirm_password: String
)
