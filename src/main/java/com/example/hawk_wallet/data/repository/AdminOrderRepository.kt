/*
 * Turns admin screen inputs into AdminOrderApi requests for orders, pay-ins, payouts and offers,
 * and runs each one inside safeApiCall, or safeBytesCall for the payout QR, so every method
 * returns an ApiResult. List queries drop blank search text and send the awaiting-action filter
 * only when it is true. Each write action takes a caller-supplied idempotency key and passes it to
 * the API. Creating an offer first reads the chosen QR image through QrImageReader and sends it as
 * a multipart form, and a failed read ends the call early with a field error.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.AdminOrderApi
import com.example.hawk_wallet.data.remote.model.AdminOfferDto
import com.example.hawk_wallet.data.remote.model.AdminOrderDto
import com.example.hawk_wallet.data.remote.model.AdminOrderListData
import com.example.hawk_wallet.data.remote.model.AdminPayInItemDto
import com.example.hawk_wallet.data.remote.model.AdminPayInListData
import com.example.hawk_wallet.data.remote.model.AdminPayoutItemDto
import com.example.hawk_wallet.data.remote.model.AdminPayoutListData
import com.example.hawk_wallet.data.remote.model.CancelPayoutRequest
import com.example.hawk_wallet.data.remote.model.ConfirmPayInRequest
import com.example.hawk_wallet.data.remote.model.CreatePayoutRequest
import com.example.hawk_wallet.data.remote.model.MarkPayoutPaidRequest
import com.example.hawk_wallet.data.remote.model.PayoutDto
import com.example.hawk_wallet.data.remote.model.RejectPayInRequest
import com.example.hawk_wallet.data.remote.model.ReviewedPayInDto

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class AdminOrderRepository(
    private val api: AdminOrderApi,
    private val qrImageReader: QrImageReader
) {
    suspend fun orders(
        status: String?,
        awaitingAction: Boolean,
        search: String?,
        page: Int
    ): ApiResult<AdminOrderListData> = safeApiCall {
        // awaitingAction is sent as the string "true" only when set, and as null otherwise; a
        // null, empty or whitespace-only search also becomes null, so "  " is never sent.
        api.orders(
            status = status,
            awaitingAction = awaitingAction.takeIf { it }?.let { "true" },
            search = search?.takeIf { it.isNotBlank() },
            page = page
        )
    }

    /**
     * Uses the same blank-search rule as orders; status passes through unchanged, including null.
     */
    suspend fun payIns(status: String?, search: String?, page: Int): ApiResult<AdminPayInListData> = safeApiCall {
        api.payIns(
            status = status,
            search = search?.takeIf { it.isNotBlank() },
            page = page
        )
    }

    suspend fun payIn(id: Long): ApiResult<AdminPayInItemDto> = safeApiCall {
        api.payIn(id)
    }

    suspend fun payouts(status: String?, search: String?, page: Int): ApiResult<AdminPayoutListData> = safeApiCall {
        api.payouts(
            status = status,
            search = search?.takeIf { it.isNotBlank() },
            page = page
        )
    }

    suspend fun payout(id: Long): ApiResult<AdminPayoutItemDto> = safeApiCall {
        api.payout(id)
    }

    suspend fun order(id: Long): ApiResult<AdminOrderDto> = safeApiCall { api.order(id) }

    /**
     * Returns without calling the API when the QR image can't be read; otherwise the amount and
     * rate are sent as the caller's own strings.
     */
    suspend fun createOffer(
        orderAmount: String,
        incomeRate: String,
        quantityAvailable: Int?,
        isActive: Boolean,
        payInQrUri: String,
        idempotencyKey: String
    ): ApiResult<AdminOfferDto> {
        // An unreadable QR image is reported as a field error instead of hitting the API
        val upload = try {
            qrImageReader.read(payInQrUri)
        } catch (error: QrImageException) {
            // A QrImageException without a message falls back to a generic text, which is reported
            // both as the overall message and under pay_in_qr, the same name as the multipart part
            // below.
            val message = error.message ?: "We couldn't read that image."
            return ApiResult.Error(message, mapOf("pay_in_qr" to listOf(message)))
        }
        // The part's content type comes from the MIME type the reader reports, together with the
        // image's file name and bytes.
        val qr = MultipartBody.Part.createFormData(
            "pay_in_qr",
            upload.fileName,
            upload.bytes.toRequestBody(upload.mimeType.toMediaType())
        )
        return safeApiCall {
            // Each text field is its own TEXT body; quantityAvailable is passed as null when
            // absent, and isActive is sent as "true" or "false".
            api.createOffer(
                orderAmount = orderAmount.toRequestBody(TEXT),
                incomeRate = incomeRate.toRequestBody(TEXT),
                quantityAvailable = quantityAvailable?.toString()?.toRequestBody(TEXT),
                isActive = isActive.toString().toRequestBody(TEXT),
                idempotencyKey = idempotencyKey.toRequestBody(TEXT),
                payInQr = qr
            )
        }
    }

    suspend fun confirmPayIn(
        payInId: Long,
        idempotencyKey: String
    ): ApiResult<ReviewedPayInDto> = safeApiCall {
        // The pay-in id is passed separately, and the key goes inside ConfirmPayInRequest.
        api.confirmPayIn(
            payInId = payInId,
            request = ConfirmPayInRequest(idempotency_key = idempotencyKey)
        )
    }

    suspend fun rejectPayIn(
        payInId: Long,
        reason: String,
        idempotencyKey: String
    ): ApiResult<ReviewedPayInDto> = safeApiCall {
        // The reason and key are passed as given, with no trimming or blank check here.
        api.rejectPayIn(
            payInId = payInId,
            request = RejectPayInRequest(
                rejection_reason = reason,
                idempotency_key = idempotencyKey
            )
        )
    }

    suspend fun createPayout(
        orderId: Long,
        amount: String,
        idempotencyKey: String
    ): ApiResult<PayoutDto> = safeApiCall {
        // The payout amount stays a string and is linked to its order through orderId.
        api.createPayout(
            orderId = orderId,
            request = CreatePayoutRequest(
                amount = amount,
                idempotency_key = idempotencyKey
            )
        )
    }

    suspend fun markPayoutPaid(
        payoutId: Long,
        utr: String,
        idempotencyKey: String
    ): ApiResult<PayoutDto> = safeApiCall {
        // utr is forwarded unchanged, with no format check in this method.
        api.markPayoutPaid(
            payoutId = payoutId,
            request = MarkPayoutPaidRequest(
                utr = utr,
                idempotency_key = idempotencyKey
            )
        )
    }

    suspend fun cancelPayout(
        payoutId: Long,
        reason: String,
        idempotencyKey: String
    ): ApiResult<PayoutDto> = safeApiCall {
        api.cancelPayout(
            payoutId = payoutId,
            request = CancelPayoutRequest(
                cancellation_reason = reason,
                idempotency_key = idempotencyKey
            )
        )
    }

    /**
     * Uses safeBytesCall instead of safeApiCall because the result is a ByteArray rather than a
     * model object.
     */
    suspend fun payoutQr(payoutId: Long): ApiResult<ByteArray> = safeBytesCall {
        api.payoutQr(payoutId)
    }
}
