package com.example.hawk_wallet.ui.screens.orders

/**
 * Free-form Min/Max draft for the "Custom" range picker. The Min ≤ Max
 * validation only applies once BOTH fields are filled.
 */
data class CustomAmountInput(val min: String = "", val max: String = "") {

    /** True only when both bounds are present and Min > Max. */
    val minGreaterThanMax: Boolean
        get() = min.isNotEmpty() && max.isNotEmpty() && min.toBigInteger() > max.toBigInteger()

    /** Error text for the Max field, shown only while in error. */
    val maxError: String? get() = if (minGreaterThanMax) "Max must be at least Min" else null

    /** Apply is allowed unless the range is inverted. */
    val canApply: Boolean get() = !minGreaterThanMax

    /**
     * Each bound is converted separately through asBound with no Min ≤ Max check here, so check
     * canApply before calling.
     */
    fun toFilter(): OfferAmountFilter = OfferAmountFilter(min.asBound(), max.asBound())

    companion object {
        // Open (null) bounds become empty fields, which minGreaterThanMax skips instead of
        // parsing.
        fun from(filter: OfferAmountFilter) =
            CustomAmountInput(filter.minAmount.orEmpty(), filter.maxAmount.orEmpty())
    }
}
