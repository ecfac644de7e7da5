/*
 * Tests where ApkDownloadPolicy lets an APK be downloaded from. Any HTTPS URL is allowed. Plain
 * HTTP is allowed only when allowInsecureTestHost is on, and only to INSECURE_TEST_HOST on its
 * default port with a versioned release path and nothing extra. The redirect test drives open()
 * through an OkHttpClient with automatic redirects turned off, whose interceptor answers every
 * request itself. The policy must therefore follow each Location itself, check every target
 * against the same rules, and end in Ok, Rejected or Failed.
 */
package com.example.hawk_wallet.data.repository

import com.example.hawk_wallet.data.repository.ApkDownloadPolicy.Opened
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApkDownloadPolicyTest {
    /**
     * Clears these properties before each test instance, so the policy is built without them
     * whatever an earlier test left set.
     */
    init {
        System.clearProperty("hawk.apk_test_host")
        System.clearProperty("hawk.apk_test_port")
    }

    private val host = ApkDownloadPolicy.INSECURE_TEST_HOST
    private val policy = ApkDownloadPolicy(allowInsecureTestHost = true)

    @Test
    fun onlyHttpsOrTheExactTestEndpointIsAllowed() {
        // The second URL is plain HTTP and passes only because it matches the test host and the
        // release path exactly.
        val allowed = listOf("https://cdn.example/app.apk", "http://$host/api/app/releases/1.2.3/apk/")
        // Each refused URL changes one thing from the allowed test URL: a different host, an
        // explicit port, a query, user info, a non-numeric version, or a different scheme.
        val refused = listOf(
            "http://cdn.example/api/app/releases/1.2.3/apk/",
            "http://$host:8080/api/app/releases/1.2.3/apk/",
            "http://$host/api/app/releases/1.2.3/apk/?x=1",
            "http://user@$host/api/app/releases/1.2.3/apk/",
            "http://$host/api/app/releases/latest/apk/",
            "ftp://cdn.example/app.apk",
        )
        // The URL doubles as the assertion message, so a failure names the case that broke.
        allowed.forEach { assertEquals(it, true, policy.allows(it)) }
        refused.forEach { assertEquals(it, false, policy.allows(it)) }
        // The same test URL is refused once the insecure host is switched off.
        assertEquals(false, ApkDownloadPolicy(allowInsecureTestHost = false).allows(allowed[1]))
    }

    /** A client whose every request is answered by [answer] with a status and an optional Location. */
    private fun client(answer: (HttpUrl) -> Pair<Int, String?>) = OkHttpClient.Builder()
        .followRedirects(false)
        .addInterceptor { chain ->
            val (code, location) = answer(chain.request().url)
            // The response is built directly, with no network involved. Response.Builder requires
            // a message, so an empty one is set.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("")
                .apply { location?.let { header("Location", it) } }
                .body("apk".toResponseBody()).build()
        }
        .build()

    @Test
    fun redirectsAreFollowedAndCheckedHopByHop() {
        val start = "https://cdn.example/latest".toHttpUrl()
        // A relative Location is resolved against the current URL, so /latest leads to /v2/app.apk
        // on the same HTTPS host, which answers 200.
        val relative = policy.open(client { if (it.encodedPath == "/latest") 302 to "/v2/app.apk" else 200 to null }, start)
        assertTrue(relative is Opened.Ok && relative.response.request.url.encodedPath == "/v2/app.apk")
        (relative as Opened.Ok).response.close()

        // A redirect to plain HTTP on a non-test host breaks the rules, so the result is Rejected
        // rather than Failed.
        assertEquals(Opened.Rejected, policy.open(client { 302 to "http://cdn.example/app.apk" }, start))
        // A redirect with no Location and a 404 answer both end as Failed.
        assertEquals(Opened.Failed, policy.open(client { 302 to null }, start))
        assertEquals(Opened.Failed, policy.open(client { 404 to null }, start))
        // Every hop gets a new path, so the chain never repeats itself. The policy gives up after
        // MAX_REDIRECTS redirects, having answered that many plus the first request.
        var hops = 0
        assertEquals(Opened.Failed, policy.open(client { hops++; 302 to "/next$hops" }, start))
        assertEquals(ApkDownloadPolicy.MAX_REDIRECTS + 1, hops)
    }
}
