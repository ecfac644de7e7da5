/*
 * Exposes the order and pay-in calls of OrderApi as suspend functions that each return the
 * ApiResult produced by safeApiCall. List endpoints unwrap their response envelope so callers get
 * the bare list. Single-item calls return the DTO as delivered. Claim and pay-in submission build
 * their request bodies from plain arguments.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.OrderApi
import com.example.hawk_wallet.data.remote.model.ClaimOrderRequest
import com.example.hawk_wallet.data.remote.model.OfferDto
import com.example.hawk_wallet.data.remote.model.OrderDto
import com.example.hawk_wallet.data.remote.model.PayInDto
import com.example.hawk_wallet.data.remote.model.PayInIntentDto
import com.example.hawk_wallet.data.remote.model.SubmitPayInRequest

class OrderRepository(private val api: OrderApi) {

    /**
     * On Success the offers list is taken out of the envelope and the message is kept. An Error is
     * returned unchanged. Both bounds default to null.
     */
    suspend fun offers(minAmount: String? = null, maxAmount: String? = null): ApiResult<List<OfferDto>> =
        when (val r = safeApiCall { api.offers(minAmount, maxAmount) }) {
            is ApiResult.Success -> ApiResult.Success(r.data.offers, r.message)
            is ApiResult.Error -> r
        }

    /**
     * Unwraps the same way as offers: Success yields the orders list with its message, and Error
     * passes through.
     */
    suspend fun orders(): ApiResult<List<OrderDto>> =
        when (val r = safeApiCall { api.orders() }) {
            is ApiResult.Success -> ApiResult.Success(r.data.orders, r.message)
            is ApiResult.Error -> r
        }

    suspend fun order(id: Long): ApiResult<OrderDto> =
        safeApiCall { api.order(id) }

    /**
     * ClaimOrderRequest takes its arguments by position in the order offerId, idempotencyKey,
     * payoutMethodId. Both ids are Long, so swapping them would still compile.
     */
    suspend fun claim(offerId: Long, payoutMethodId: Long, idempotencyKey: String): ApiResult<OrderDto> =
        safeApiCall { api.claim(ClaimOrderRequest(offerId, idempotencyKey, payoutMethodId)) }

    suspend fun payInIntent(orderId: Long): ApiResult<PayInIntentDto> =
        safeApiCall { api.payInIntent(orderId) }

    /**
     * utr, idempotencyKey and intentToken are passed through as given.
     */
    suspend fun submitPayIn(
        orderId: Long,
        utr: String,
        idempotencyKey: String,
        intentToken: String,
        buyMethodId: Long,
    ): ApiResult<PayInDto> =
        safeApiCall {
            // Named arguments map the camelCase parameters onto the snake_case request fields.
            api.submitPayIn(
                orderId = orderId,
                request = SubmitPayInRequest(
                    utr = utr,
                    idempotency_key = idempotencyKey,
                    intent_token = intentToken,
                    buy_method_id = buyMethodId,
                ),
            )
        }
}
