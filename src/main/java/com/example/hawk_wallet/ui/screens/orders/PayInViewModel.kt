/*
 * Drives the pay-in screen from one MutableStateFlow of PayInUiState. load fetches the order, its
 * pay-in intent and the buy-method list concurrently, then folds all three into a single state
 * update. submit checks the UTR and the chosen method locally, then sends them with the intent
 * token and an idempotency key. handleSubmitError routes each error code to a field and can start
 * load or refreshBuyMethods again. withBuyMethods is shared by load and refreshBuyMethods, so both
 * apply the same selection rule.
 */
package com.example.hawk_wallet.ui.screens.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.remote.model.BuyMethodListItemDto
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.BuyMethodRepository
import com.example.hawk_wallet.data.repository.OrderRepository
import com.example.hawk_wallet.ui.screens.paymethods.toUi
import java.util.UUID
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Both the digit cap in onUtrChange and the exact-length check in submit use this value.
 */
internal const val UTR_LENGTH = 12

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
            // Inactive methods are dropped before any selection is made, and selectBuyMethod
            // checks ids against this filtered list.
            val active = result.data.map { it.toUi() }.filter { it.isActive }
            val keepCurrent = selectedBuyMethodId?.takeIf { current -> active.any { it.id == current } }
            // Example: the current id 7 is no longer active and active is [3 (default), 5], so 3
            // is picked. With [5] and no default, 5 is picked. With two non-default methods, or
            // none, singleOrNull gives null and submit later asks the user to choose.
            val selection = keepCurrent
                ?: active.firstOrNull { it.isDefault }?.id
                ?: active.singleOrNull()?.id
            copy(
                buyMethods = active,
                buyMethodsLoaded = true,
                buyMethodsError = null,
                selectedBuyMethodId = selection,
            )
        }
        is ApiResult.Error -> copy(buyMethodsError = result.userMessage())
    }

/**
 * Pay-in screen: the buy method catalogue rides the same load as the order and
 * its pay-in intent; submit is blocked until the user picks a buy method.
 */
class PayInViewModel(
    private val repository: OrderRepository,
    private val buyMethodRepository: BuyMethodRepository,
    private val orderId: Long,
    private val newIdempotencyKey: () -> String = { UUID.randomUUID().toString() },
) : ViewModel() {
    // Every change goes through update, which is atomic, so load, refreshBuyMethods and submit
    // coroutines do not overwrite each other's fields.
    private val _uiState = MutableStateFlow(PayInUiState())
    val uiState: StateFlow<PayInUiState> = _uiState

    /** One key per pay-in attempt, replaced once a submit succeeds. */
    private var idempotencyKey = newIdempotencyKey()

    fun load() {
        // A call while a load is in flight is ignored, including the load started by
        // handleSubmitError.
        if (_uiState.value.isLoading) return
        _uiState.update {
            it.copy(
                isLoading = true, loadError = null, notPayableMessage = null,
            )
        }
        // All three requests run as children of this coroutine, and the screen changes once, after
        // all have returned.
        viewModelScope.launch {
            // Fetch in parallel.
            val orderReq = async { repository.order(orderId) }
            val intentReq = async { repository.payInIntent(orderId) }
            val buyMethodsReq = async { buyMethodRepository.list() }
            val orderResult = orderReq.await()
            val intentResult = intentReq.await()
            val buyMethodsResult = buyMethodsReq.await()
            // Folding order matters. Methods come first, then the order, then the intent. A
            // generic intent error only fills loadError when the order did not already set one, so
            // the order's message wins.
            _uiState.update { current ->
                val withMethods = current.copy(isLoading = false).withBuyMethods(buyMethodsResult)
                val withOrder =
                    when (orderResult) {
                        is ApiResult.Success -> withMethods.copy(order = orderResult.data.toUi())
                        is ApiResult.Error -> withMethods.copy(loadError = orderResult.userMessage())
                    }
                // order_not_payable is not a load failure. It shows the server message in
                // notPayableMessage and leaves loadError alone.
                when (intentResult) {
                    is ApiResult.Success -> withOrder.copy(intent = intentResult.data.toUi())
                    is ApiResult.Error -> when (intentResult.errorCode) {
                        "order_not_payable" -> withOrder.copy(
                            intent = null,
                            notPayableMessage = intentResult.message,
                        )
                        else -> withOrder.copy(
                            intent = null,
                            loadError =
                                withOrder.loadError ?: intentResult.userMessage(),
                        )
                    }
                }
            }
        }
    }

    fun onUtrChange(value: String) {
        _uiState.update {
            it.copy(
                utr = value.filter { c -> c in '0'..'9' }.take(UTR_LENGTH),
                utrError = null,
                submitError = null,
            )
        }
    }

    /** Reload the buy-method catalogue. */
    fun refreshBuyMethods() {
        // isLoading is not touched here, so this can overlap a load; whichever update lands last
        // sets the list and selection.
        viewModelScope.launch {
            val result = buyMethodRepository.list()
            _uiState.update { it.withBuyMethods(result) }
        }
    }

    fun selectBuyMethod(id: Long) {
        _uiState.update {
            // Unknown ids leave state unchanged, so the selection can only be an active method.
            if (it.buyMethods.any { method -> method.id == id }) {
                it.copy(selectedBuyMethodId = id, buyMethodError = null, submitError = null)
            } else {
                it
            }
        }
    }

    fun submit() {
        val state = _uiState.value
        // Blocks repeated taps while a request runs, and any submit after success.
        if (state.isSubmitting || state.submitted) return
        // With no intent, because loading failed or the order is not payable, submit silently does
        // nothing.
        val intent = state.intent ?: return
        val utrError =
            if (state.utr.length != UTR_LENGTH) {
                "Enter the 12-digit UTR from your UPI app."
            } else {
                null
            }
        val selectedBuyMethodId = state.selectedBuyMethodId
        val buyMethodError =
            if (selectedBuyMethodId == null) "Choose the UPI account you paid from." else null
        // Both errors are written together, so the user sees every missing input at once.
        if (utrError != null || selectedBuyMethodId == null) {
            _uiState.update { it.copy(utrError = utrError, buyMethodError = buyMethodError) }
            return
        }
        // isSubmitting is set before launching, so a second submit call returns at the guard
        // above.
        _uiState.update {
            it.copy(isSubmitting = true, utrError = null, buyMethodError = null, submitError = null)
        }
        viewModelScope.launch {
            // The UTR and method come from the snapshot taken at entry, so edits made after this
            // point are not sent.
            val result =
                repository.submitPayIn(
                    orderId = orderId,
                    utr = state.utr,
                    idempotencyKey = idempotencyKey,
                    intentToken = intent.intentToken,
                    buyMethodId = selectedBuyMethodId,
                )
            // On error the key is kept, so retrying the same attempt reuses it.
            when (result) {
                is ApiResult.Success -> {
                    // The next attempt gets a fresh key; the old one is spent.
                    idempotencyKey = newIdempotencyKey()
                    _uiState.update { it.copy(isSubmitting = false, submitted = true) }
                }
                is ApiResult.Error -> handleSubmitError(result)
            }
        }
    }

    fun onUpiAppMissing() {
        _uiState.update {
            // message is one-shot; the UI shows it, then calls messageShown.
            it.copy(message = "No UPI app found. Copy the UPI ID and pay from any UPI app.")
        }
    }

    fun onUpiIdCopied() {
        _uiState.update { it.copy(message = "UPI ID copied") }
    }

    fun messageShown() {
        _uiState.update { it.copy(message = null) }
    }

    // The first matching branch wins. For example, a 401 carrying invalid_utr shows the session
    // message, not a UTR error. Every branch clears isSubmitting. After the update,
    // invalid_pay_in_intent triggers load to fetch a new intent. buy_method_unavailable refreshes
    // the list, where withBuyMethods drops the inactive method and may change the selection.
    private fun handleSubmitError(error: ApiResult.Error) {
        _uiState.update { state ->
            when {
                error.statusCode == HTTP_UNAUTHORIZED ->
                    state.copy(
                        isSubmitting = false,
                        submitError = "Your session has expired. Please log in again.",
                    )
                // Only the first server message for the utr field is shown.
                error.fieldErrors["utr"]?.isNotEmpty() == true ->
                    state.copy(isSubmitting = false, utrError = error.fieldErrors["utr"]?.first())
                error.errorCode in UTR_CODES ->
                    state.copy(isSubmitting = false, utrError = error.message)
                error.errorCode in BUY_METHOD_CODES ->
                    state.copy(isSubmitting = false, buyMethodError = error.message)
                error.errorCode == "order_not_payable" ->
                    state.copy(
                        isSubmitting = false,
                        notPayableMessage = error.message,
                    )
                // A key conflict is shown as not payable, pointing the user to the order status
                // instead of another submit.
                error.errorCode == "idempotency_key_conflict" ->
                    state.copy(
                        isSubmitting = false,
                        notPayableMessage = "A payment for this order was already submitted. Check the order status.",
                    )
                else ->
                    state.copy(isSubmitting = false, submitError = error.message)
            }
        }
        // A rejected intent: reload to get a fresh one.
        if (error.errorCode == "invalid_pay_in_intent") load()
        // An unavailable buy method: reload the catalogue.
        if (error.errorCode == "buy_method_unavailable") refreshBuyMethods()
    }
}
