/*
 * Immutable screen state that bundles the method list, loading status and error, at most one busy
 * method ID, the nested form, and a message.
 */
package com.example.hawk_wallet.ui.screens.paymethods

import com.example.hawk_wallet.ui.model.PaymentMethodUiModel

data class PaymentMethodsUiState(
    val methods: List<PaymentMethodUiModel> = emptyList(),
    val isLoading: Boolean = false,
    val loadError: String? = null,
    val busyMethodId: Long? = null,
    val form: PaymentMethodForm = PaymentMethodForm(),
    val message: String? = null
) {
    companion object {
        /**
         * One shared all-defaults instance.
         */
        val EMPTY = PaymentMethodsUiState()
    }
}
