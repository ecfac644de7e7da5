/*
 * Catalogues the payment providers, each with a lookup code, display text, an optional logo
 * resource and a side. The companion resolves codes back to entries and splits the list by side,
 * keeping declaration order.
 */
package com.example.hawk_wallet.ui.model

import com.example.hawk_wallet.R

/** The seven supported wallet/UPI providers. */
enum class PaymentProviderOption(
    val code: String,
    val displayName: String,
    val description: String,
    val logoRes: Int?,
    val side: ProviderSide,
) {
    PHONEPE("PHONEPE", "PhonePe", "Pay for orders from your PhonePe UPI ID", R.drawable.logo_phonepe, ProviderSide.PERSONAL),
    GOOGLE_PAY("GOOGLE_PAY", "Google Pay", "Pay for orders from your Google Pay UPI ID", R.drawable.logo_google_pay, ProviderSide.PERSONAL),
    BHIM("BHIM", "BHIM", "Pay for orders from your BHIM UPI ID", R.drawable.logo_bhim, ProviderSide.PERSONAL),
    MOBIKWIK("MOBIKWIK", "MobiKwik", "Pay for orders from your MobiKwik UPI ID", R.drawable.logo_mobikwik, ProviderSide.PERSONAL),
    /**
     * Business entries have no logo, so logoRes is null here and any reader of it must handle that
     * case.
     */
    BHARATPE("BHARATPE", "BharatPe", "Receive payouts to your BharatPe business account", null, ProviderSide.BUSINESS),
    PAYTM_BUSINESS("PAYTM_BUSINESS", "Paytm Business", "Receive payouts to your Paytm Business account", null, ProviderSide.BUSINESS),
    PHONEPE_BUSINESS("PHONEPE_BUSINESS", "PhonePe Business", "Receive payouts to your PhonePe Business account", null, ProviderSide.BUSINESS);

    companion object {
        /**
         * Returns null for any code without an exact match, including a case difference such as
         * "phonepe".
         */
        fun fromCode(code: String): PaymentProviderOption? = entries.firstOrNull { it.code == code }
        /**
         * Recomputed on each access; with the entries above it yields the four personal providers
         * in declaration order.
         */
        val personal: List<PaymentProviderOption> get() = entries.filter { it.side == ProviderSide.PERSONAL }
        val business: List<PaymentProviderOption> get() = entries.filter { it.side == ProviderSide.BUSINESS }
    }
}
