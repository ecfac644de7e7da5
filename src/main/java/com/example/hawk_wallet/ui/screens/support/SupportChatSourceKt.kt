@file:JvmName("SupportChatSourceKt")

package com.example.hawk_wallet.ui.screens.support

import com.example.hawk_wallet.data.repository.ApiResult

internal val NOT_AVAILABLE =
    ApiResult.Error("This action is not available.")

/**
 * An Error has no value to transform, so the same instance is returned unchanged.
 */
internal fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(data), message)
    is ApiResult.Error -> this
}
