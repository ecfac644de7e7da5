/*
 * Checks the AppCompatibility interceptor. Every request must carry the installed version header
 * when a version name is set, and no header when it is empty. A 426 answer must also emit on
 * updateRequired.
 */
package com.example.hawk_wallet.data.remote

import com.example.hawk_wallet.data.json
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppCompatibilityTest {
    @get:Rule val server = MockWebServer()

    /**
     * A bare client with only the interceptor under test.
     */
    private val client = OkHttpClient.Builder().addInterceptor(AppCompatibility.interceptor).build()

    /**
     * Returns only the status code; use closes the response.
     */
    private fun get() = client.newCall(Request.Builder().url(server.url("/api/orders/")).build()).execute().use { it.code }

    /**
     * installedVersionName is global state, so it is reset after each test to keep other tests
     * unaffected.
     */
    @After
    fun resetVersion() {
        AppCompatibility.installedVersionName = ""
    }

    @Test
    fun everyRequestCarriesTheInstalledVersion() {
        server.enqueue(json(200, "{}"))
        server.enqueue(json(200, "{}"))
        AppCompatibility.installedVersionName = "1.4.0"
        get()
        AppCompatibility.installedVersionName = ""
        get()

        assertEquals("1.4.0", server.takeRequest().getHeader(AppCompatibility.APP_VERSION_HEADER))
        // The second request, sent with an empty version name, must carry no header at all.
        assertEquals(null, server.takeRequest().getHeader(AppCompatibility.APP_VERSION_HEADER))
    }

    @Test
    fun anUpgradeRequiredAnswerSignalsTheUpdateGate() = runBlocking {
        // UNDISPATCHED starts collecting right away, so the signal cannot fire before the
        // collector is listening.
        val signal = async(start = CoroutineStart.UNDISPATCHED) { AppCompatibility.updateRequired.first() }
        server.enqueue(json(426, """{"success":false,"message":"Update","errors":{"code":["app_update_required"]}}"""))

        // The 426 status still reaches the caller unchanged.
        assertEquals(426, get())
        // Fails if no signal arrives within five seconds.
        withTimeout(5_000) { signal.await() }
    }
}
