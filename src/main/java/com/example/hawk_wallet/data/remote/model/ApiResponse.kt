/*
 * Wraps a typed payload with status flag, message, and raw JsonElement errors.
 */
package com.example.hawk_wallet.data.remote.model

import com.google.gson.JsonElement

data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T?,
    val errors: Map<String, JsonElement>?
)
