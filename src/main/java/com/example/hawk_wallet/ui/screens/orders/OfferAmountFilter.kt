package com.example.hawk_wallet.ui.screens.orders

/**
 * An active offer-amount range. [minAmount]/[maxAmount] are null when the
 * corresponding bound is open. A fully-null filter means "no filter".
 */
data class OfferAmountFilter(val minAmount: String? = null, val maxAmount: String? = null) {
    /**
     * Only the both-null case counts as "All"; a single open bound is still an active filter.
     */
    val isAll: Boolean get() = minAmount == null && maxAmount == null

    companion object {
        val ALL = OfferAmountFilter()
    }
}
