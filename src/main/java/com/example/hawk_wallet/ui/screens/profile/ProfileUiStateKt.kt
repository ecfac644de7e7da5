@file:JvmName("ProfileUiStateKt")

package com.example.hawk_wallet.ui.screens.profile

import com.example.hawk_wallet.data.remote.model.ProfileDto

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
 * status repeats isVerified as display text; an unrecognised role such as "GUEST" is shown
 * unchanged.
 */
fun ProfileDto.toUi(): ProfileUi = ProfileUi(
    name = name,
    mobileNumber = mobile_number,
    role = roleLabel(role),
    isVerified = is_verified,
    status = if (is_verified) "Verified" else "Not verified",
    referralCode = referral_code
)
