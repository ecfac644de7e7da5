package com.example.hawk_wallet.ui.screens.admin

/** Internal-admin user detail state plus the two account-decision forms. */
data class AdminUserDetailUiState(
    val detail: AdminUserDetailUi? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    /** The active flag last requested. */
    val confirmActive: Boolean? = null,
    /** True while an action is in flight. */
    val isSubmitting: Boolean = false,
    /** Error from a failed action. */
    val actionError: String? = null,
    val message: String? = null,
    // -- Approve-account dialog --
    val approveAccountOpen: Boolean = false,
    val method: VerificationMethod? = null,
    val note: String = "",
    val ownershipConfirmed: Boolean = false,
    val approveError: String? = null,
    // -- Reject-account dialog --
    val rejectAccountOpen: Boolean = false,
    val rejectReason: String = "",
    val rejectReasonError: String? = null
)
