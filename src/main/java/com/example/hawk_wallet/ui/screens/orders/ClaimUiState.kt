package com.example.hawk_wallet.ui.screens.orders

import com.example.hawk_wallet.ui.model.OfferUiModel
import com.example.hawk_wallet.ui.model.PaymentMethodUiModel

/**
 * methodsLoaded stays true across reloads and methods are kept when a reload fails, so
 * methodsError can appear next to a previous list.
 */
data class ClaimUiState(
    val offer: OfferUiModel? = null,
    val methods: List<PaymentMethodUiModel> = emptyList(),
    val methodsLoading: Boolean = false,
    val methodsLoaded: Boolean = false,
    val methodsError: String? = null,
    val selectedMethodId: Long? = null,
    val isClaiming: Boolean = false,
    val claimError: String? = null,
    /** Offer không còn nhận được → chặn xác nhận. */
    val offerUnavailable: Boolean = false,
    /** Id order sau khi claim thành công. One-shot, xoá bởi claimHandled. */
    val claimedOrderId: Long? = null,
)
