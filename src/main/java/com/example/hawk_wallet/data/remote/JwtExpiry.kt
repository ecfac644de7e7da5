package com.example.hawk_wallet.data.remote

import android.util.Base64
import com.google.gson.JsonParser

/**
 * Local JWT expiry check: reads the `exp` claim from the token payload
 * without verifying the signature.
 */
object JwtExpiry {

    /**
     * Pad the expiry boundary so a token that expires within 30 seconds of
     * `now` is already treated as expired.
     */
    private const val SKEW_SECONDS = 30L

    /**
     * Null, malformed or exp-less tokens all count as expired.
     */
    fun isExpiredOrUnreadable(token: String?): Boolean {
        if (token == null) return true
        val expSeconds = expiresAtSeconds(token) ?: return true
        val nowSeconds = System.currentTimeMillis() / 1000
        // E.g. exp = 1000 and now = 970 gives 970 <= 970, so the token is already expired.
        return expSeconds - SKEW_SECONDS <= nowSeconds
    }

    private fun expiresAtSeconds(token: String): Long? = try {
        val parts = token.split('.')
        // A token without a second segment throws here and yields null.
        val payloadBytes = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_WRAP)
        val payloadJson = String(payloadBytes, Charsets.UTF_8)
        JsonParser.parseString(payloadJson).asJsonObject.get("exp")?.asLong
    } catch (_: Exception) {
        null
    }
}
