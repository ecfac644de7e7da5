package com.example.hawk_wallet.data.repository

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
