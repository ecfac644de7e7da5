package com.example.hawk_wallet.data.remote.model

/**
 * Only toString hides the temporary password; copy, equals and componentN still expose it.
 */
data class ApprovedRecoveryDto(
    val recovery_request: RecoveryRequestDto,
    val temporary_password: String,
    val temporary_password_expires_at: String
) {
    // Keeps the temporary password out of logs and string output.
    override fun toString(): String = "ApprovedRecoveryDto(id=${recovery_request.id})"
}
