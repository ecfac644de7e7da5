/*
 * Holds one account recovery request flattened for display, covering the request, its user, review
 * and temporary-password details, with optional fields null when absent.
 */
package com.example.hawk_wallet.ui.screens.admin

/** UI model for an account recovery request. */
data class RecoveryRequestUi(
    val id: Long,
    val userId: Long,
    val userName: String,
    val userMobile: String,
    val userRole: String,
    val userActive: Boolean,
    val userVerified: Boolean,
    val status: String,
    val requestedAt: String,
    val requestIp: String?,
    val reviewedAt: String?,
    val reviewedByName: String?,
    val verificationMethod: String,
    val verificationNote: String,
    val rejectionReason: String,
    val completedAt: String?,
    val temporaryPasswordState: String?,
    val temporaryPasswordExpiresAt: String?,
) {
    /**
     * Exact, case-sensitive match, so "pending" or any other status yields false.
     */
    val isPending: Boolean get() = status == "PENDING"
}
