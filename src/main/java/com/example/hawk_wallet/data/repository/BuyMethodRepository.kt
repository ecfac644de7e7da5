/*
 * Calls the buy-method API through safeApiCall and reshapes each result: list narrows a success to
 * its methods, while add, setDefault and deactivate drop the payload; errors pass through
 * untouched.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.api.BuyMethodApi
import com.example.hawk_wallet.data.remote.model.AddBuyMethodRequest
import com.example.hawk_wallet.data.remote.model.BuyMethodListItemDto

class BuyMethodRepository(private val api: BuyMethodApi) {

    /**
     * The server message travels with the narrowed list, so callers can still show it.
     */
    suspend fun list(): ApiResult<List<BuyMethodListItemDto>> = safeApiCall { api.list() }
        .let { result ->
            when (result) {
                is ApiResult.Success -> ApiResult.Success(result.data.methods, result.message)
                is ApiResult.Error -> result
            }
        }

    suspend fun add(providerCode: String, upiId: String, label: String): ApiResult<Unit> =
        safeApiCall { api.add(AddBuyMethodRequest(providerCode, upiId, label)) }.toUnit()

    suspend fun setDefault(id: Long): ApiResult<Unit> =
        safeApiCall { api.setDefault(id) }.toUnit()

    suspend fun deactivate(id: Long): ApiResult<Unit> =
        safeApiCall { api.deactivate(id) }.toUnit()

    /**
     * Keeps the message and discards the data, so a success carries only Unit.
     */
    private fun <T> ApiResult<T>.toUnit(): ApiResult<Unit> = when (this) {
        is ApiResult.Success -> ApiResult.Success(Unit, message)
        is ApiResult.Error -> this
    }
}
