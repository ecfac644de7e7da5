package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.ui.screens.profile.roleLabel

data class AdminAccountUi(
    val id: Long,
    val name: String,
    val mobileMasked: String,
    val role: String,
    val isVerified: Boolean,
    val isActive: Boolean,
    val dateJoined: String,
    val workload: AdminWorkloadUi,
    /** True when this row is the signed-in admin themselves. */
    val isSelf: Boolean,
    /** Whether to offer the activate/deactivate action at all. */
    val canChangeStatus: Boolean,
) {
    /**
     * Computed on each read via roleLabel, so it always follows the current role.
     */
    val roleText: String get() = roleLabel(role)
}
