package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.remote.model.ApiResponse
import com.example.hawk_wallet.data.remote.model.toMessages
import com.google.gson.Gson
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Response

sealed class ApiResult<out T> {
    data class Success<T>(val data: T, val message: String) : ApiResult<T>()
    data class Error(
        val message: String,
        val fieldErrors: Map<String, List<String>> = emptyMap(),
        val statusCode: Int? = null
    ) : ApiResult<Nothing>() {
        /**
         * First entry under "code"; null if the key is missing or its list is empty.
         */
        val errorCode: String?
            get() = fieldErrors["code"]?.firstOrNull()
    }
}

/** Gson instance for parsing error bodies; thread-safe, so one is shared. */
private val gson = Gson()

/**
 * Runs a Retrofit call safely and converts its envelope into an [ApiResult].
 *
 * HTTP failures with a JSON error body are parsed for its `message` and `errors`. Network
 * failures map to [ApiResult.Error], never to a raised exception.
 */
suspend fun <T> safeApiCall(block: suspend () -> Response<ApiResponse<T>>): ApiResult<T> =
    try {
        // A 2xx response still becomes an error when the envelope's own success flag is false; see
        // toApiResult.
        toApiResult(block())
    } catch (e: IOException) {
        // IOException must be caught before the general Exception, which would otherwise swallow
        // it and show the generic message instead.
        ApiResult.Error(message = "Unable to reach the server. Check your connection.")
    } catch (e: Exception) {
        ApiResult.Error(message = "Something went wrong. Please try again.")
    }

/** Runs a call that returns a raw byte body. */
suspend fun safeBytesCall(block: suspend () -> Response<ResponseBody>): ApiResult<ByteArray> =
    try {
        val response = block()
        val body = response.body()
        if (response.isSuccessful && body != null) {
            // use closes the body once its bytes are read. The message is empty because a raw body
            // carries no envelope.
            body.use { ApiResult.Success(it.bytes(), "") }
        } else {
            errorResult(response, null)
        }
    } catch (e: IOException) {
        ApiResult.Error(message = "Unable to reach the server. Check your connection.")
    } catch (e: Exception) {
        ApiResult.Error(message = "Something went wrong. Please try again.")
    }

private fun <T> toApiResult(response: Response<ApiResponse<T>>): ApiResult<T> {
    val body = response.body()
    // The body is null for non-2xx responses, so the envelope message can only serve as a fallback
    // on a 2xx reply flagged unsuccessful.
    return if (response.isSuccessful && body != null && body.success) {
        ApiResult.Success(body.data as T, body.message)
    } else {
        errorResult(response, body?.message)
    }
}

private fun errorResult(response: Response<*>, fallbackMessage: String?): ApiResult.Error {
    // A missing, non-JSON or oddly shaped error body yields null rather than throwing, so the
    // fallbacks below still apply.
    val parsed = try {
        response.errorBody()?.charStream()?.use { reader ->
            gson.fromJson(reader, ApiErrorBody::class.java)
        }
    } catch (_: Exception) {
        null
    }
    // Precedence is the error body's message, then the envelope's message, then the generic text.
    val message = parsed?.message ?: fallbackMessage ?: "Something went wrong. Please try again."
    val fieldErrors = parsed?.errors?.mapValues { it.value.toMessages() } ?: emptyMap()
    return ApiResult.Error(
        message = message,
        fieldErrors = fieldErrors,
        statusCode = response.code(),
    )
}
