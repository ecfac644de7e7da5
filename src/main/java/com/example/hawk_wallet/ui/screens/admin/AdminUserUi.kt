package com.example.hawk_wallet.ui.screens.admin

/** A user as the internal-admin console shows them. */
data class AdminUserUi(
    val id: Long,
    val name: String,
    val mobileMasked: String,
    /** Display role. */
    val role: String,
    val isVerified: Boolean,
    val isActive: Boolean,
    val dateJoined: String
) {
    /** True for an active user who is not yet verified. */
    val awaitsReview: Boolean get() = !isVerified && isActive
}
