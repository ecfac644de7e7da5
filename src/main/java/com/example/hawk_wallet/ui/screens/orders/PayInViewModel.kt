package com.example.hawk_wallet.ui.screens.orders

import com.example.hawk_wallet.data.remote.model.BuyMethodListItemDto
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.paymethods.toUi

private const val UTR_LENGTH = 12

/** Error codes that belong to the UTR field. */
private val UTR_CODES = setOf("invalid_utr", "utr_already_submitted")

/** Error codes that belong to the buy method. */
private val BUY_METHOD_CODES = setOf("buy_method_required", "buy_method_unavailable")

/**
 * Folds the method-list result into state: a failure only sets [PayInUiState.buyMethodsError];
 * on success it keeps the current selection if still active, else defaults to `is_default`,
 * else the single active method.
 */
private fun PayInUiState.withBuyMethods(result: ApiResult<List<BuyMethodListItemDto>>): PayInUiState =
    when (result) {
        is ApiResult.Success -> {
            // Inactive methods are dropped before selection.
            val active = result.data.map { it.toUi() }.filter { it.isActive }
            // A previous selection that is now inactive or gone is dropped rather than kept.
            val keepCurrent = selectedBuyMethodId?.takeIf { current -> active.any { it.id == current } }
            // With several active methods and none marked default, singleOrNull gives null, so
            // nothing is preselected.
            val selection = keepCurrent
                ?: active.firstOrNull { it.isDefault }?.id
                ?: active.singleOrNull()?.id
            // An empty active list still counts as loaded, with no error.
            copy(
                buyMethods = active,
                buyMethodsLoaded = true,
                buyMethodsError = null,
                selectedBuyMethodId = selection,
            )
        }
        is ApiResult.Error -> copy(buyMethodsError = result.userMessage())
    }
