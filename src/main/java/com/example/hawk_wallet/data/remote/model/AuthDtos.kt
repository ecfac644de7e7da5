/*
 * Turns a possibly null JSON value into a list of message strings.
 */
package com.example.hawk_wallet.data.remote.model

import com.google.gson.JsonElement

fun JsonElement?.toMessages(): List<String> = when {
    this == null || isJsonNull -> emptyList()
    // Nested objects or arrays inside the array are skipped rather than converted.
    isJsonArray -> asJsonArray.mapNotNull { it.takeIf { element -> element.isJsonPrimitive }?.asString }
    isJsonPrimitive -> listOf(asString)
    else -> emptyList()
}
