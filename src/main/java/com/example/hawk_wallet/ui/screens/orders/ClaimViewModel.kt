package com.example.hawk_wallet.ui.screens.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.OrderRepository
import com.example.hawk_wallet.data.repository.PayoutMethodRepository
import com.example.hawk_wallet.ui.model.OfferUiModel
import com.example.hawk_wallet.ui.screens.paymethods.toUi
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Sheet “Xác nhận nhận hộ đơn”.
 *
 * - Nhận [OfferUiModel] qua [start]; danh sách phương thức nạp bằng [loadMethods].
 * - Giữ phương thức đang chọn nếu còn khả dụng, không thì chọn phương thức mặc định.
 * - Chỉ phương thức `is_active=true` được hiển thị để chọn.
 * - claim: gắn 1 `Idempotency-Key` lúc vào sheet, giữ cho mọi lần bấm lại tới khi
 *   [claimHandled]. Lấy được → `claimedOrderId` (one-shot).
 * - Offer sold-out / đã gỡ → `offerUnavailable` = true; code method lỗi → refetch.
 */
class ClaimViewModel(
    private val orderRepository: OrderRepository,
    private val payoutMethodRepository: PayoutMethodRepository,
    private val newIdempotencyKey: () -> String = { UUID.randomUUID().toString() },
) : ViewModel() {

    private val _uiState = MutableStateFlow(ClaimUiState())
    val uiState: StateFlow<ClaimUiState> = _uiState

    /** Gắn key 1 lần/vòng vào sheet — giữ nguyên qua các lần bấm xác nhận lại. */
    private var idempotencyKey: String? = null

    /** Khởi tạo sheet cho 1 offer cụ thể (gọi khi mở sheet). */
    fun start(offer: OfferUiModel) {
        // Each opening gets a new key, so a claim from a reopened sheet is not deduplicated
        // against the previous one.
        idempotencyKey = newIdempotencyKey()
        _uiState.value = ClaimUiState(offer = offer)
    }

    /** Nạp phương thức khả dụng. */
    fun loadMethods() {
        // Existing methods stay visible during a reload; only the error is cleared.
        _uiState.update { it.copy(methodsLoading = true, methodsError = null) }
        viewModelScope.launch {
            when (val r = payoutMethodRepository.list()) {
                is ApiResult.Success -> {
                    val usable = r.data.map { it.toUi() }.filter { it.isActive }
                    _uiState.update { s ->
                        val keepSelection = s.selectedMethodId
                            ?.takeIf { id -> usable.any { it.id == id } }
                        // If no active method is the default, selectedMethodId becomes null and
                        // claim does nothing until the user picks a method.
                        s.copy(
                            methods = usable,
                            methodsLoading = false,
                            methodsLoaded = true,
                            selectedMethodId = keepSelection ?: usable.firstOrNull { m -> m.isDefault }?.id,
                        )
                    }
                }
                is ApiResult.Error -> _uiState.update {
                    it.copy(methodsLoading = false, methodsError = r.userMessage())
                }
            }
        }
    }

    fun selectMethod(id: Long) {
        _uiState.update { it.copy(selectedMethodId = id, claimError = null) }
    }

    /** Xác nhận nhận hộ. Idempotency-key giữ cho mọi lần gọi trong vòng sheet này. */
    fun claim() {
        val s = _uiState.value
        // Ignores taps while a request is in flight or once the offer is gone. Only start resets
        // offerUnavailable back to false.
        if (s.isClaiming || s.offerUnavailable) return
        val offer = s.offer ?: return
        val methodId = s.selectedMethodId ?: return
        // After claimHandled the key is null, so the next claim creates a fresh key and stores it,
        // and retries of that attempt reuse it.
        val key = idempotencyKey ?: newIdempotencyKey().also { idempotencyKey = it }
        _uiState.update { it.copy(isClaiming = true, claimError = null) }
        viewModelScope.launch {
            when (val r = orderRepository.claim(offer.id, methodId, key)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(isClaiming = false, claimedOrderId = r.data.id)
                }
                is ApiResult.Error -> {
                    val code = r.errorCode
                    _uiState.update {
                        it.copy(
                            isClaiming = false,
                            claimError = r.userMessage(),
                            offerUnavailable = code in OFFER_GONE_CODES,
                        )
                    }
                    // Runs after the error is stored. The reload keeps the current selection only
                    // if that method is still active, otherwise it picks the default.
                    if (code in METHOD_CODES) loadMethods()
                }
            }
        }
    }

    /** One-shot: UI đã xử lý `claimedOrderId` → clear flag + key. */
    fun claimHandled() {
        idempotencyKey = null
        _uiState.update { it.copy(claimedOrderId = null) }
    }
}

/** Offer không còn nhận được → đặt offerUnavailable, chặn xác nhận. */
internal val OFFER_GONE_CODES = setOf(
    "offer_not_found",
    "offer_unavailable",
    "offer_sold_out",
)

/** Lỗi phương thức thanh toán → nạp lại danh sách phương thức. */
internal val METHOD_CODES = setOf(
    "no_active_payout_method",
    "payout_method_unavailable",
)
