/*
 * Checks how the repositories turn MockWebServer replies into ApiResult values. A successful
 * envelope unwraps to Success with the server's message and data. An error body becomes Error with
 * its message, flattened field errors and HTTP status. Unreadable bodies and dropped connections
 * fall back to fixed messages. Each test queues its replies before calling, so replies are used in
 * call order, and takeRequest returns the recorded requests in that same order for checking paths
 * and queries. The AdminOrderRepository case shows byte bodies passing through unchanged while
 * their error bodies are parsed like JSON ones.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.api
import com.example.hawk_wallet.data.json
import com.example.hawk_wallet.data.remote.api.AdminOrderApi
import com.example.hawk_wallet.data.remote.api.HomeApi
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiResultTest {
    /**
     * As a rule, the server is started before each test and shut down after it, so every test
     * begins with an empty queue.
     */
    @get:Rule val server = MockWebServer()

    /**
     * Built lazily, on first use inside a test, so the service is created only after the rule has
     * started the server.
     */
    private val home by lazy { HomeRepository(server.api(HomeApi::class.java)) }

    @Test
    fun homeCallsUnwrapTheEnvelopeAndDropNullFilters() = runBlocking {
        // Two replies are queued in order: the first answers getTransactions and the second
        // answers getHome.
        server.enqueue(json(200, """{"success":true,"message":"Loaded","data":{"transactions":[],"range":"7d","page":2}}"""))
        server.enqueue(json(200, """{"success":true,"message":"Home","data":{"user":{"id":7,"name":"Asha"}}}"""))

        // The three null filters must be left out of the query, so only range and page reach the
        // URL, as the path check below shows.
        val history = home.getTransactions("7d", null, null, null, page = 2) as ApiResult.Success
        val summary = home.getHome() as ApiResult.Success

        assertEquals("Loaded" to "7d", history.message to history.data.range)
        // This first takeRequest is the transactions call, because requests come back in arrival
        // order.
        assertEquals("/api/home/transactions/?range=7d&page=2", server.takeRequest().path)
        assertEquals("Asha", summary.data.user.name)
        assertEquals("/api/home/", server.takeRequest().path)
    }

    @Test
    fun errorBodyGivesMessageFieldErrorsCodeAndStatus() = runBlocking {
        // The errors map mixes a list of strings, a bare number and a list that holds an object,
        // so each shape of flattening is exercised.
        server.enqueue(json(423, """{"success":false,"message":"Account locked","data":null,
            "errors":{"code":["account_locked"],"retry_after_seconds":600,"mobile_number":["Too many tries",{"x":1}]}}"""))

        val error = home.getHome() as ApiResult.Error

        // Expected flattening: lists keep only their string items, so the object inside
        // mobile_number is dropped. A bare number becomes a one-item list of its text, 600 to
        // "600". The real status, 423, is kept.
        assertEquals(
            ApiResult.Error(
                "Account locked",
                mapOf(
                    "code" to listOf("account_locked"),
                    "retry_after_seconds" to listOf("600"),
                    "mobile_number" to listOf("Too many tries"),
                ),
                423,
            ),
            error,
        )
        // errorCode comes out as the value sent under the code field.
        assertEquals("account_locked", error.errorCode)
    }

    @Test
    fun unsuccessfulEnvelopeAndUnreadableBodiesFallBack() = runBlocking {
        // A 200 reply with success false is still an Error. Its field errors are not carried over,
        // so the map is empty even though code was sent.
        server.enqueue(json(200, """{"success":false,"message":"Not now","data":null,"errors":{"code":["x"]}}"""))
        // An HTML body can't be read as the envelope, so the generic message is used together with
        // the real status 502.
        server.enqueue(MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"))

        assertEquals(ApiResult.Error("Not now", emptyMap(), 200), home.getHome())
        assertEquals(ApiResult.Error("Something went wrong. Please try again.", emptyMap(), 502), home.getHome())
    }

    @Test
    fun networkFailureBecomesAConnectionError() = runBlocking {
        // The connection drops before any reply, so there is no status: the Error carries only the
        // connection message, and its other fields keep their defaults.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))

        assertEquals(ApiResult.Error("Unable to reach the server. Check your connection."), home.getHome())
    }

    @Test
    fun rawBytesPassThroughAndTheirErrorsAreParsed() = runBlocking {
        // payoutQr never calls this QrImageReader, so it fails loudly if it is ever reached.
        val repository = AdminOrderRepository(server.api(AdminOrderApi::class.java), object : QrImageReader {
            override suspend fun read(uri: String): QrUpload = error("unused")
        })
        // No status is set, so MockWebServer answers 200 and the body comes back as raw bytes.
        server.enqueue(MockResponse().setBody("PNGDATA"))
        server.enqueue(json(404, """{"success":false,"message":"No QR","errors":{"code":["qr_missing"]}}"""))

        val bytes = repository.payoutQr(5) as ApiResult.Success
        val error = repository.payoutQr(6) as ApiResult.Error

        assertArrayEquals("PNGDATA".toByteArray(), bytes.data)
        assertEquals("/api/admin/payouts/5/payout-method/qr/", server.takeRequest().path)
        // The 404 JSON body is parsed like any other error body, giving the message, the code and
        // the status.
        assertEquals(Triple("No QR", "qr_missing", 404), Triple(error.message, error.errorCode, error.statusCode))
    }
}
