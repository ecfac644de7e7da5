/*
 * Carries the current password and the new password entered twice, for a change.
 */
package com.example.hawk_wallet.data.remote.model

data class ChangePasswordRequest(
    val current_password: String,
    val new_password: String,
    val confirm_password: String
)
