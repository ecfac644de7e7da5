package com.example.hawk_wallet.ui.screens.orders

import com.example.hawk_wallet.ui.model.OrderUiModel
import com.example.hawk_wallet.ui.model.PayInIntentUiModel
import com.example.hawk_wallet.ui.model.PaymentMethodUiModel

/** Everything the pay-in screen renders. */
data class PayInUiState(
    val order: OrderUiModel? = null,
    val intent: PayInIntentUiModel? = null,
    val isLoading: Boolean = false,
    /** Error from loading the order. null = loaded fine. */
    val loadError: String? = null,

    // ---- Methods: loaded separately; a failure only sets buyMethodsError.
    val buyMethods: List<PaymentMethodUiModel> = emptyList(),
    val buyMethodsLoaded: Boolean = false,
    val buyMethodsError: String? = null,
    val selectedBuyMethodId: Long? = null,
    val buyMethodError: String? = null,
    /** Set when the order can no longer be paid. */
    val notPayableMessage: String? = null,

    val utr: String = "",
    val utrError: String? = null,
    val submitError: String? = null,
    val isSubmitting: Boolean = false,

    val submitted: Boolean = false,
    val message: String? = null,
)
