/*
 * Keeps a login session in DataStore preferences: tokens are encrypted through TokenCipher, name
 * and role are stored as given, and a last-activity time drives idle expiry. Saving and clearing
 * both remove every session key in one edit, so old entries and legacy plaintext tokens never
 * survive. Activity is tracked in volatile fields and written to DataStore from an IO scope at
 * most once per throttle interval; reads take the later of the stored and in-memory times.
 * restoreSession drops unusable sessions, and expireSession also signals one process-wide flow.
 */
package com.example.hawk_wallet.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/** A session with no user activity for this long is over. */
val SESSION_IDLE_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(30)

/**
 * Top-level, so every SessionManager shares it; with no replay a signal sent while nobody collects
 * is lost, and the one-slot buffer holds a signal while a collector is still busy.
 */
private val SESSION_EXPIRED = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

class SessionManager(
    context: Context,
    private val cipher: TokenCipher = TokenCipher(),
) {
    // The application context keeps the store from holding on to whatever context was passed in.
    private val dataStore: DataStore<Preferences> = context.applicationContext.authDataStore
    // SupervisorJob keeps one failed activity write from cancelling later launches on this scope.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private object Keys {
        // Legacy plaintext keys, kept only to detect and clear old sessions.
        val LEGACY_ACCESS_TOKEN = stringPreferencesKey("access_token")
        val LEGACY_REFRESH_TOKEN = stringPreferencesKey("refresh_token")

        val ACCESS_TOKEN = stringPreferencesKey("access_token_enc")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token_enc")
        val USER_NAME = stringPreferencesKey("user_name")
        val USER_ROLE = stringPreferencesKey("user_role")
        val LAST_ACTIVITY_AT = longPreferencesKey("last_activity_at")
        val LAST_LOGIN_MOBILE = stringPreferencesKey("last_login_mobile")
    }

    // Every key except LAST_LOGIN_MOBILE, including both legacy plaintext keys, so one pass
    // removes them all.
    private val sessionKeys = listOf(
        Keys.LEGACY_ACCESS_TOKEN,
        Keys.LEGACY_REFRESH_TOKEN,
        Keys.ACCESS_TOKEN,
        Keys.REFRESH_TOKEN,
        Keys.USER_NAME,
        Keys.USER_ROLE,
        Keys.LAST_ACTIVITY_AT,
    )

    // One per process, like the clients NetworkModule keeps: a refresher built with an earlier
    // instance still reaches the collector of a recreated Activity.
    private val _sessionExpired = SESSION_EXPIRED
    val sessionExpired: SharedFlow<Unit> = _sessionExpired.asSharedFlow()

    val accessTokenFlow: Flow<String?> = dataStore.data.map { prefs ->
        decrypt(prefs[Keys.ACCESS_TOKEN])
    }
    // True whenever a refresh token is stored, even if it cannot be decrypted or the session is
    // idle-expired.
    val isLoggedInFlow: Flow<Boolean> = dataStore.data.map { prefs ->
        !prefs[Keys.REFRESH_TOKEN].isNullOrBlank()
    }
    val userNameFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[Keys.USER_NAME]
    }
    val roleFlow: Flow<String?> = dataStore.data.map { prefs ->
        prefs[Keys.USER_ROLE]
    }

    suspend fun saveSession(
        accessToken: String,
        refreshToken: String,
        name: String,
        role: String
    ) {
        val now = System.currentTimeMillis()
        // Setting both memory times first means a recordUserActivity call right after login does
        // not start another write within the interval.
        lastActivityAtMillis = now
        lastPersistedActivityAtMillis = now
        // Removing first, in the same edit, clears legacy keys and stale values before the new
        // session is written.
        dataStore.edit { prefs ->
            sessionKeys.forEach { prefs.remove(it) }
            prefs[Keys.ACCESS_TOKEN] = cipher.encrypt(accessToken)
            prefs[Keys.REFRESH_TOKEN] = cipher.encrypt(refreshToken)
            prefs[Keys.USER_NAME] = name
            prefs[Keys.USER_ROLE] = role
            prefs[Keys.LAST_ACTIVITY_AT] = now
        }
    }

    // Leaves name, role and LAST_ACTIVITY_AT alone, so a token refresh does not count as user
    // activity.
    suspend fun updateTokens(accessToken: String, refreshToken: String) {
        dataStore.edit { prefs ->
            prefs[Keys.ACCESS_TOKEN] = cipher.encrypt(accessToken)
            prefs[Keys.REFRESH_TOKEN] = cipher.encrypt(refreshToken)
        }
    }

    suspend fun updateUserName(name: String) {
        dataStore.edit { prefs ->
            prefs[Keys.USER_NAME] = name
        }
    }

    suspend fun getAccessToken(): String? {
        return accessTokenFlow.first()
    }

    suspend fun getRefreshToken(): String? {
        return decrypt(dataStore.data.first()[Keys.REFRESH_TOKEN])
    }

    suspend fun clearSession() {
        // Zeroing these makes lastUserActivityAt return null, so isIdleExpired reports true until
        // new activity is recorded.
        lastActivityAtMillis = 0L
        lastPersistedActivityAtMillis = 0L
        decryptCache = null
        dataStore.edit { prefs ->
            sessionKeys.forEach { prefs.remove(it) }
        }
    }

    suspend fun expireSession() {
        clearSession()
        // tryEmit never suspends; if the buffer is full the signal is dropped, but the session is
        // already cleared.
        _sessionExpired.tryEmit(Unit)
    }

    suspend fun restoreSession(): StoredSession? {
        val prefs = dataStore.data.first()
        // Any leftover key, such as a lone user name, counts, so partial data is cleared too.
        val hasSession = sessionKeys.any { prefs.contains(it) }
        val hasLegacyPlaintext =
            prefs.contains(Keys.LEGACY_ACCESS_TOKEN) || prefs.contains(Keys.LEGACY_REFRESH_TOKEN)
        val refreshToken = decrypt(prefs[Keys.REFRESH_TOKEN])
        // Example: a refresh token last active 31 minutes ago fails the idle check, so the keys
        // are removed and null is returned.
        val usable = !hasLegacyPlaintext &&
                refreshToken != null &&
                !isIdleExpired()

        if (!usable) {
            if (hasSession) clearSession()
            return null
        }

        // The access token can be null here if it fails to decrypt while the refresh token does
        // not.
        return StoredSession(
            accessToken = decrypt(prefs[Keys.ACCESS_TOKEN]),
            role = prefs[Keys.USER_ROLE]
        )
    }

    /**
     * Records activity in memory and persists it to DataStore at most once per
     * [ACTIVITY_PERSIST_INTERVAL_MILLIS].
     */
    fun recordUserActivity() {
        val now = System.currentTimeMillis()
        lastActivityAtMillis = now
        // Example: after a write at time t, activity at t+30s updates memory only; activity at
        // t+60s starts a write.
        if (now - lastPersistedActivityAtMillis >= ACTIVITY_PERSIST_INTERVAL_MILLIS) {
            lastPersistedActivityAtMillis = now
            scope.launch { persistActivity(now) }
        }
    }

    fun flushUserActivity() {
        val now = lastActivityAtMillis
        // Writes only activity that the throttle left unpersisted; when nothing is newer, no write
        // is launched.
        if (now > lastPersistedActivityAtMillis) {
            lastPersistedActivityAtMillis = now
            scope.launch { persistActivity(now) }
        }
    }

    suspend fun lastUserActivityAt(): Long? {
        val stored = dataStore.data.first()[Keys.LAST_ACTIVITY_AT] ?: 0L
        // Both values at zero give null, which callers read as no recorded activity.
        return maxOf(stored, lastActivityAtMillis).takeIf { it > 0L }
    }

    suspend fun idleSeconds(): Long? {
        val lastActivity = lastUserActivityAt() ?: return null
        // Clamped at zero so a clock set backwards cannot give a negative idle time.
        return TimeUnit.MILLISECONDS.toSeconds(
            (System.currentTimeMillis() - lastActivity).coerceAtLeast(0L)
        )
    }

    suspend fun isIdleExpired(): Boolean {
        val lastActivity = lastUserActivityAt() ?: return true
        // Expiry is inclusive: exactly 1,800,000 ms of idle time already counts as expired.
        return System.currentTimeMillis() - lastActivity >= SESSION_IDLE_TIMEOUT_MILLIS
    }

    suspend fun hasSession(): Boolean = isLoggedInFlow.first()

    /**
     * Remembers a login mobile number. It is not one of the session keys, so it
     * survives [clearSession].
     */
    suspend fun rememberLoginMobile(mobileNumber: String) {
        dataStore.edit { prefs -> prefs[Keys.LAST_LOGIN_MOBILE] = mobileNumber }
    }

    suspend fun rememberedLoginMobile(): String? {
        return dataStore.data.first()[Keys.LAST_LOGIN_MOBILE]
    }

    private suspend fun persistActivity(value: Long) {
        dataStore.edit { prefs ->
            if (prefs.contains(Keys.REFRESH_TOKEN)) {
                val existing = prefs[Keys.LAST_ACTIVITY_AT] ?: 0L
                // Only a later time is written, so launched writes that finish out of order cannot
                // move the time back.
                if (existing < value) prefs[Keys.LAST_ACTIVITY_AT] = value
            }
        }
    }

    @Volatile
    private var lastActivityAtMillis: Long = 0L

    @Volatile
    private var lastPersistedActivityAtMillis: Long = 0L

    /**
     * Caches the most recent (ciphertext → plaintext) pair so repeated reads of the
     * same token skip decryption.
     */
    @Volatile
    private var decryptCache: Pair<String, String>? = null

    internal fun decrypt(encrypted: String?): String? {
        if (encrypted.isNullOrBlank()) return null
        // A single entry: another token replaces it, and a failed decryption returns null without
        // caching.
        decryptCache?.let { (cachedCipher, cachedPlain) ->
            if (cachedCipher == encrypted) return cachedPlain
        }
        val plain = cipher.decrypt(encrypted) ?: return null
        decryptCache = encrypted to plain
        return plain
    }

    private companion object {
        /**
         * Up to this long of activity can exist only in memory, so without a flush a restart sees
         * an older time.
         */
        val ACTIVITY_PERSIST_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(1)
    }
}
