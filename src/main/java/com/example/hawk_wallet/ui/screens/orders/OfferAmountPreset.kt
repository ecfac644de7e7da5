package com.example.hawk_wallet.ui.screens.orders

/**
 * The preset ranges shown in the offer-amount picker, in display order.
 * "All" is the empty filter. The others are fixed, non-overlapping brackets,
 * so at most one preset matches a given filter.
 */
enum class OfferAmountPreset(val label: String, val filter: OfferAmountFilter) {
    ALL("All", OfferAmountFilter.ALL),
    /**
     * matching compares bound strings exactly, so "0999" or "1,000" would not select a preset.
     */
    UP_TO_999("0\u2013999", OfferAmountFilter("0", "999")),
    FROM_1000("1,000\u20132,999", OfferAmountFilter("1000", "2999")),
    FROM_3000("3,000\u20134,999", OfferAmountFilter("3000", "4999")),
    FROM_5000("5,000\u20137,999", OfferAmountFilter("5000", "7999")),
    FROM_8000("8,000\u20139,999", OfferAmountFilter("8000", "9999")),
    /**
     * No upper bound: every amount from 10000 up falls in this bracket.
     */
    FROM_10000("10,000+", OfferAmountFilter("10000", null));

    companion object {
        /** The preset whose filter equals [filter], or null for a free-form custom range. */
        fun matching(filter: OfferAmountFilter): OfferAmountPreset? =
            entries.firstOrNull { it.filter == filter }
    }
}
