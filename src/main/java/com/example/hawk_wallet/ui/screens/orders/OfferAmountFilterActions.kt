package com.example.hawk_wallet.ui.screens.orders

/**
 * UI callbacks for the offer-amount filter, grouped in a single object.
 */
class OfferAmountFilterActions(
    val onPresetSelect: (OfferAmountPreset) -> Unit,
    val onCustomClick: () -> Unit,
    val onCustomMinChange: (String) -> Unit,
    val onCustomMaxChange: (String) -> Unit,
    val onCustomDismiss: () -> Unit,
    val onCustomApply: () -> Unit,
    val onShowAll: () -> Unit,
)
