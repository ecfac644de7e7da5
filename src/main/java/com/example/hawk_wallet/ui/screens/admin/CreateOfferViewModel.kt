package com.example.hawk_wallet.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.remote.model.AdminOfferDto
import com.example.hawk_wallet.data.repository.AdminOrderRepository
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.ui.screens.orders.userMessage
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Client-side pre-flight checks: integer rupees; rate 0-100 with at most
// 2 decimals; quantity of at least 1.
private val WHOLE_RUPEES = Regex("^[0-9]{1,10}$")
private val RATE = Regex("^[0-9]{1,3}(\\.[0-9]{1,2})?$")
private val QUANTITY = Regex("^[0-9]{1,9}$")

/**
 * Drives the admin "Create Offer" screen. Loads/reloads nothing; the single
 * createOffer call is the whole flow.
 *
 * The idempotency key is kept for a submission and rotated whenever an edit
 * changes the form, so a changed offer is never sent under an earlier key.
 */
class CreateOfferViewModel(
    private val repository: AdminOrderRepository,
    private val newIdempotencyKey: () -> String = { UUID.randomUUID().toString() },
) : ViewModel() {

    private val _uiState = MutableStateFlow(CreateOfferUiState())
    val uiState: StateFlow<CreateOfferUiState> = _uiState

    private var idempotencyKey: String = newIdempotencyKey()

    // Trimmed, so surrounding spaces neither fail the checks nor count as a change.
    fun onOrderAmountChange(value: String) = edit { it.copy(orderAmount = value.trim(), orderAmountError = null) }

    fun onIncomeRateChange(value: String) = edit { it.copy(incomeRate = value.trim(), incomeRateError = null) }

    fun onQuantityChange(value: String) = edit { it.copy(quantity = value.trim(), quantityError = null) }

    fun onActiveChange(value: Boolean) = edit { it.copy(isActive = value) }

    fun onPayInQrSelected(uri: String) = edit { it.copy(payInQrUri = uri, payInQrError = null) }

    fun onPayInQrRemoved() = edit { it.copy(payInQrUri = null) }

    /** A picked image could not be read/prepared — keep the form, show why. */
    fun onPayInQrUnreadable() = edit {
        it.copy(payInQrUri = null, payInQrError = "We couldn't read that image. Please choose a clear photo of the QR code.")
    }

    /** A field edit. Edits are ignored while a creation is pending. Every edit
     *  clears the submit error; if the form otherwise changed, the key
     *  rotates, while a no-op edit (same value re-applied) keeps it. */
    private fun edit(change: (CreateOfferUiState) -> CreateOfferUiState) {
        // Ignored mid-request so the form on screen still matches what is being sent under the
        // current key.
        if (_uiState.value.isSubmitting) return
        val before = _uiState.value
        val after = change(before).copy(submitError = null)
        // Compared with the submit error put back, so clearing only that error keeps the key, and
        // a retry of an unchanged form reuses it.
        if (after.copy(submitError = before.submitError) != before) {
            idempotencyKey = newIdempotencyKey()
        }
        _uiState.value = after
    }

    fun submit() {
        val state = _uiState.value
        if (state.isSubmitting) return

        val amountError = when {
            !WHOLE_RUPEES.matches(state.orderAmount) -> "Enter the amount in whole rupees."
            // The regex admits "000"; stripping zeros leaves nothing only when the value is zero.
            state.orderAmount.trimStart('0').isEmpty() -> "Amount must be greater than zero."
            else -> null
        }
        val rateError = when {
            !RATE.matches(state.incomeRate) -> "Enter a rate like 4 or 4.25."
            // The regex admits up to 999.99. BigDecimal compares by value, so "100.00" passes and
            // "100.01" fails.
            BigDecimal(state.incomeRate) > BigDecimal(100) ->
                "Rate must be between 0 and 100."
            else -> null
        }
        val quantityError = when {
            state.quantity.isEmpty() -> null // unlimited
            // Nine digits at most keeps toInt below Int.MAX_VALUE; "0" and "00" are rejected.
            QUANTITY.matches(state.quantity) && state.quantity.trimStart('0').isNotEmpty() -> null
            else -> "Enter at least 1, or leave empty for no limit."
        }
        val qrError = if (state.payInQrUri == null) "Upload the Pay-In QR." else null

        if (amountError != null || rateError != null || quantityError != null || qrError != null) {
            _uiState.update {
                it.copy(orderAmountError = amountError, incomeRateError = rateError, quantityError = quantityError, payInQrError = qrError)
            }
            return
        }
        // Never null here; the QR check above has already returned.
        val uri = state.payInQrUri ?: return

        // Set before launching, so a second tap returns at the isSubmitting check.
        _uiState.update { it.copy(isSubmitting = true, submitError = null) }
        viewModelScope.launch {
            // Sends the validated snapshot, not the live state, with the current key.
            val result = repository.createOffer(
                orderAmount = state.orderAmount,
                incomeRate = state.incomeRate,
                quantityAvailable = state.quantity.takeIf { it.isNotEmpty() }?.toInt(),
                isActive = state.isActive,
                payInQrUri = uri,
                idempotencyKey = idempotencyKey,
            )
            when (result) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isSubmitting = false, created = result.data.toUi())
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(isSubmitting = false, submitError = result.userMessage())
                }
            }
        }
    }

    /** Reset the form and rotate the key. */
    fun startNew() {
        if (_uiState.value.isSubmitting) return
        // So the next offer is not sent under the key of the last one.
        idempotencyKey = newIdempotencyKey()
        _uiState.value = CreateOfferUiState()
    }
}

private fun AdminOfferDto.toUi() = CreatedOfferUiModel(
    id = id,
    orderAmount = order_amount,
    incomeRate = income_rate,
    incomeAmount = income_amount,
    payoutTarget = payout_target,
    quantityAvailable = quantity_available,
    isActive = is_active,
    payInUpiId = pay_in_upi_id,
)
