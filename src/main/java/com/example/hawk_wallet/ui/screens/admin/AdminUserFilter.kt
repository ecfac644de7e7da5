/*
 * Defines the users-list filters, each pairing a display label with optional active and verified
 * flags. ALL sets neither flag, and every other entry sets exactly one.
 */
package com.example.hawk_wallet.ui.screens.admin

/** Users list filter; isActive() and isVerified() give the server's is_active / is_verified, null for no filter. */
enum class AdminUserFilter(val label: String, private val active: Boolean?, private val verified: Boolean?) {
    ALL("All", null, null),
    ACTIVE("Active", true, null),
    DEACTIVATED("Deactivated", false, null),
    VERIFIED("Verified", null, true),
    UNVERIFIED("Unverified", null, false);

    fun isActive(): Boolean? = active

    fun isVerified(): Boolean? = verified
}
