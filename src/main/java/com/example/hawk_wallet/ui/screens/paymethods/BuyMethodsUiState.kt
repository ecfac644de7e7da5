/*
 * Bundles the payment method list, a loading flag, a load error, one nullable method ID, the add
 * form and a message into one state.
 */
package com.example.hawk_wallet.ui.screens.paymethods

import com.example.hawk_wallet.ui.model.PaymentMethodUiModel

data class BuyMethodsUiState(
    val methods: List<PaymentMethodUiModel> = emptyList(),
    val isLoading: Boolean = false,
    val loadError: String? = null,
    val busyMethodId: Long? = null,
    val form: BuyMethodForm = BuyMethodForm(),
    val message: String? = null,
) {
    companion object {
        /**
         * Every field at its default: no methods, not loading, no errors and a blank form.
         */
        val EMPTY = BuyMethodsUiState()
    }
}
