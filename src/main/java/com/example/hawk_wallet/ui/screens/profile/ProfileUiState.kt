/*
 * Holds the profile screen's state and turns a ProfileDto into a ProfileUi, mapping role codes to
 * labels and deriving the status text from is_verified.
 */
package com.example.hawk_wallet.ui.screens.profile

import com.example.hawk_wallet.data.remote.model.ProfileDto

data class ProfileUiState(
    val isLoading: Boolean = false,
    val profile: ProfileUi? = null,
    val errorMessage: String? = null,
    val isLoggingOut: Boolean = false,
    val loggedOut: Boolean = false
)

// ---------------------------------------------------------------------------
// Mappers (ProfileDto -> ProfileUi).
// ---------------------------------------------------------------------------

fun roleLabel(role: String): String = when (role) {
    "MEMBER" -> "Member"
    "ADMIN" -> "Admin"
    "SUPER_ADMIN" -> "Super Admin"
    else -> role
}

/**
 * Example: role "ADMIN" with is_verified false yields "Admin" and "Not verified", and an unlisted
 * role such as "GUEST" passes through unchanged.
 */
fun ProfileDto.toUi(): ProfileUi = ProfileUi(
    name = name,
    mobileNumber = mobile_number,
    role = roleLabel(role),
    isVerified = is_verified,
    status = if (is_verified) "Verified" else "Not verified",
    referralCode = referral_code
)
