package com.example.hawk_wallet.ui.screens.admin

/**
 * UI state for the "Create Offer" screen.
 */
data class CreateOfferUiState(
    val orderAmount: String = "",
    val incomeRate: String = "",
    val quantity: String = "",
    val isActive: Boolean = false,
    val payInQrUri: String? = null,
    // Per-field validation messages.
    val orderAmountError: String? = null,
    val incomeRateError: String? = null,
    val quantityError: String? = null,
    val payInQrError: String? = null,
    // Submission state.
    val isSubmitting: Boolean = false,
    val submitError: String? = null,
    val created: CreatedOfferUiModel? = null,
)
