/*
 * Holds an error body's optional message and per-field JSON errors.
 */
package com.example.hawk_wallet.data.repository

import com.google.gson.JsonElement

internal data class ApiErrorBody(
    val message: String? = null,
    val errors: Map<String, JsonElement>? = null
)
