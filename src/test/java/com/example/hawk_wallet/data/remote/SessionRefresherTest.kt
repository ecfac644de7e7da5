/*
 * Checks SessionRefresher and SessionAuthenticator against a MockWebServer. Every test starts from
 * a saved session holding access-1 and refresh-1. A successful refresh must store both rotated
 * tokens, and an outdated access token must be answered from the store without a call. Any 4xx
 * must end the session, while 5xx and transport failures keep it. An idle session must end without
 * a request, and a 401 must be retried once with the new token.
 */
package com.example.hawk_wallet.data.remote

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import com.example.hawk_wallet.data.api
import com.example.hawk_wallet.data.freshAppContext
import com.example.hawk_wallet.data.json
import com.example.hawk_wallet.data.local.SESSION_IDLE_TIMEOUT_MILLIS
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.local.authDataStore
import com.example.hawk_wallet.data.remote.SessionRefresher.Outcome
import com.example.hawk_wallet.data.remote.api.TokenRefreshApi
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionRefresherTest {
    @get:Rule val server = MockWebServer()

    private val context by lazy { freshAppContext() }
    private lateinit var sessions: SessionManager
    private lateinit var refresher: SessionRefresher

    @Before
    fun setUp() = runBlocking {
        sessions = SessionManager(context)
        // The refresh API is bound to the mock server, so every refresh call can be counted and
        // inspected.
        refresher = SessionRefresher(sessions, server.api(TokenRefreshApi::class.java))
        // Saving the session also stamps fresh activity, which the idle_seconds check below relies
        // on.
        sessions.saveSession("access-1", "refresh-1", "Asha", "MEMBER")
    }

    @Test
    fun rotatedTokensReplaceBoth() = runBlocking {
        server.enqueue(json(200, """{"success":true,"message":"","data":{"access":"access-2","refresh":"refresh-2"}}"""))

        // access-1 matches the stored token, so a real refresh request is made.
        assertEquals(Outcome.Refreshed("access-2"), refresher.refresh("access-1"))

        val sent = server.takeRequest()
        val body = JsonParser.parseString(sent.body.readUtf8()).asJsonObject
        assertEquals("/api/auth/token/refresh/", sent.path)
        assertEquals("refresh-1", body["refresh"].asString)
        // The session was just saved, so the idle time reported to the server must be under a
        // minute.
        assertTrue(body["idle_seconds"].asLong in 0L..59L)
        // Both stored tokens must be replaced by the rotated pair.
        assertEquals("access-2" to "refresh-2", sessions.getAccessToken() to sessions.getRefreshToken())
    }

    @Test
    fun aTokenRotatedMeanwhileIsReusedWithoutACall() {
        // access-0 differs from the stored access-1, so the stored token is returned as already
        // rotated and no request is made.
        assertEquals(Outcome.Refreshed("access-1"), refresher.refresh("access-0"))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun anyClientErrorEndsTheSession() = runBlocking {
        // Subscribes before the refresh so the expiry event cannot be missed.
        val expired = async(start = CoroutineStart.UNDISPATCHED) { sessions.sessionExpired.first() }
        // A 400 ends the session just as a 401 would.
        server.enqueue(json(400, """{"success":false,"message":"Token is blacklisted"}"""))

        assertEquals(Outcome.SessionEnded, refresher.refresh("access-1"))
        withTimeout(5_000) { expired.await() }
        // The refresh token is removed along with the session.
        assertNull(sessions.getRefreshToken())
    }

    @Test
    fun serverAndTransportFailuresKeepTheSession() = runBlocking {
        server.enqueue(json(503, """{"success":false,"message":"Down"}"""))
        // Drops the connection at once, giving a transport failure on the second call.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))

        assertEquals(Outcome.Unavailable, refresher.refresh("access-1"))
        assertEquals(Outcome.Unavailable, refresher.refresh("access-1"))
        // Neither failure touches the stored refresh token.
        assertEquals("refresh-1", sessions.getRefreshToken())
    }

    @Test
    fun anIdleSessionEndsWithoutACall() = runBlocking {
        // One second past the idle timeout.
        val stale = System.currentTimeMillis() - SESSION_IDLE_TIMEOUT_MILLIS - 1_000
        context.authDataStore.edit { it[longPreferencesKey("last_activity_at")] = stale }
        // A new manager picks up the backdated activity time from the store.
        val restarted = SessionManager(context)

        assertEquals(Outcome.SessionEnded, SessionRefresher(restarted, server.api(TokenRefreshApi::class.java)).refresh("access-1"))
        // No request shows the idle check ends the session before any network call.
        assertEquals(0, server.requestCount)
        assertNull(restarted.getRefreshToken())
    }

    @Test
    fun aRejectedRequestIsRetriedOnceWithTheNewToken() {
        // Routes by path and token: refresh always returns the rotated pair, a request carrying
        // access-2 succeeds, and anything else gets a 401.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.path == "/api/auth/token/refresh/" ->
                    json(200, """{"success":true,"message":"","data":{"access":"access-2","refresh":"refresh-2"}}""")
                request.getHeader("Authorization") == "Bearer access-2" -> json(200, "{}")
                else -> json(401, """{"success":false,"message":"Expired"}""")
            }
        }
        // Only the authenticator is installed, so retries come from it alone.
        val client = OkHttpClient.Builder().authenticator(SessionAuthenticator(refresher)).build()
        fun call(path: String) = client.newCall(
            Request.Builder().url(server.url(path)).header("Authorization", "Bearer access-1").build()
        ).execute().use { it.code }

        // The first call is rejected, refreshed and retried with access-2, ending in 200.
        assertEquals(200, call("/api/orders/"))
        // Exactly three requests in order: the original, the refresh, the retry.
        assertEquals(listOf("/api/orders/", "/api/auth/token/refresh/", "/api/orders/"), List(3) { server.takeRequest().path })
        // The logout path gets its 401 back after a single request, with no refresh and no retry,
        // which brings the total to 4.
        assertEquals(401, call("/api/auth/logout/"))
        assertEquals(4, server.requestCount)
    }
}
