/*
 * Checks JwtExpiry on hand-built tokens. Each is made of a fixed header segment, an unpadded
 * URL-safe Base64 payload and a dummy signature segment.
 */
package com.example.hawk_wallet.data.remote

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JwtExpiryTest {
    private fun token(payload: String) =
        "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray()) + ".sig"

    /**
     * exp is in Unix seconds, counted from the current time.
     */
    private fun expiresIn(seconds: Long) = token("""{"exp":${System.currentTimeMillis() / 1000 + seconds},"u":"~~~"}""")

    @Test
    fun expiryCountsThirtySecondsEarly() {
        assertEquals(false, JwtExpiry.isExpiredOrUnreadable(expiresIn(120)))
        // 20 seconds left counts as expired while 120 does not, which fits a margin of 30 seconds.
        assertEquals(true, JwtExpiry.isExpiredOrUnreadable(expiresIn(20)))
    }

    @Test
    fun unreadableTokensCountAsExpired() {
        // A null, a token with no dots, a payload without exp and a payload that is not Base64
        // must all count as expired.
        listOf(null, "opaque", token("""{"sub":"1"}"""), "a.%%%.c").forEach {
            assertEquals(it, true, JwtExpiry.isExpiredOrUnreadable(it))
        }
    }
}
