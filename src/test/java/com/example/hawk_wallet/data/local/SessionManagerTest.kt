/*
 * Checks SessionManager against the real preferences DataStore under Robolectric. Tokens must
 * never be stored in plain form, and a session must survive a new manager instance. An idle or
 * tampered session must be dropped, and the remembered login mobile must outlive logout. The last
 * test checks TokenCipher alone. Two encryptions of the same text must differ, decryption must
 * round-trip, and altered or non-Base64 input must decrypt to null.
 */
package com.example.hawk_wallet.data.local

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.hawk_wallet.data.freshAppContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    /**
     * JUnit builds a new test instance for each test, so each one starts from a cleared store.
     */
    private val context = freshAppContext()
    private val sessions = SessionManager(context)

    /**
     * Writes the last-activity time straight into the store, bypassing SessionManager, to make the
     * session look idle.
     */
    private suspend fun storeActivityAt(millis: Long) =
        context.authDataStore.edit { it[longPreferencesKey("last_activity_at")] = millis }

    @Test
    fun saveRestoreAndClear() = runBlocking {
        sessions.rememberLoginMobile("9876543210")
        sessions.saveSession("access-1", "refresh-1", "Asha", "ADMIN")

        val stored = context.authDataStore.data.first().asMap().values
        // No stored value may contain either token's text, so both must be kept in some encoded
        // form.
        assertFalse(stored.any { "access-1" in it.toString() || "refresh-1" in it.toString() })
        // A fresh SessionManager shows that the session is read back from the store and not from
        // memory.
        assertEquals(StoredSession("access-1", "ADMIN"), SessionManager(context).restoreSession())

        sessions.clearSession()
        assertNull(sessions.restoreSession())
        // Clearing the session keeps the remembered login mobile.
        assertEquals("9876543210", sessions.rememberedLoginMobile())
    }

    @Test
    fun anIdleSessionIsNotRestored() = runBlocking {
        sessions.saveSession("access-1", "refresh-1", "Asha", "MEMBER")
        val now = System.currentTimeMillis()
        // One minute inside the idle timeout, so the session still restores.
        storeActivityAt(now - SESSION_IDLE_TIMEOUT_MILLIS + 60_000)
        assertEquals(StoredSession("access-1", "MEMBER"), SessionManager(context).restoreSession())

        // One second past the timeout, so restore must fail.
        storeActivityAt(now - SESSION_IDLE_TIMEOUT_MILLIS - 1_000)
        // A fresh manager reads the backdated time from the store.
        val restarted = SessionManager(context)
        assertNull(restarted.restoreSession())
        assertFalse(restarted.hasSession())
    }

    @Test
    fun untrustedStoredSessionsAreWiped() = runBlocking {
        sessions.saveSession("access-1", "refresh-1", "Asha", "MEMBER")
        // A value under the plain access_token key must make restore fail and remove the whole
        // session.
        context.authDataStore.edit { it[stringPreferencesKey("access_token")] = "plain" }
        assertNull(sessions.restoreSession())
        assertFalse(sessions.hasSession())

        sessions.saveSession("access-1", "refresh-1", "Asha", "MEMBER")
        // A refresh value that does not decrypt must also wipe the session.
        context.authDataStore.edit { it[stringPreferencesKey("refresh_token_enc")] = "bm90LWNpcGhlcnRleHQ=" }
        assertNull(sessions.restoreSession())
        assertFalse(sessions.hasSession())
    }

    @Test
    fun tokenCipherRoundTripsAndRejectsForgeries() {
        val cipher = TokenCipher()
        val first = cipher.encrypt("secret-token")
        val second = cipher.encrypt("secret-token")

        assertNotEquals(first, second)
        assertEquals("secret-token", cipher.decrypt(second))
        // Changing one character at index 20 of the ciphertext must make decrypt return null.
        val forged = first.toCharArray().also { it[20] = if (it[20] == 'A') 'B' else 'A' }.concatToString()
        assertNull(cipher.decrypt(forged))
        assertNull(cipher.decrypt("not base64 at all!"))
    }
}
