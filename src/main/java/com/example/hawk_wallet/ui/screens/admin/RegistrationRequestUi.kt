/*
 * Holds one registration request shaped for admin screens, with masked mobile numbers and nullable
 * referrer and review details.
 */
package com.example.hawk_wallet.ui.screens.admin

data class RegistrationRequestUi(
    val id: Long,
    val name: String,
    val mobileMasked: String,
    val status: String,
    val submittedAt: String,
    val requestIp: String?,
    val referralCode: String,
    val referrerName: String?,
    val referrerMobileMasked: String?,
    val referrerActive: Boolean?,
    val reviewedAt: String?,
    val reviewedByName: String?,
    val rejectionReason: String,
    val createdUserId: Long?,
) {
    /**
     * True only when status is exactly the uppercase string PENDING.
     */
    val isPending: Boolean
        get() = status == "PENDING"
}
