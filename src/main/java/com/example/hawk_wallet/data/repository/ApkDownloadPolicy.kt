package com.example.hawk_wallet.data.repository

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Which URLs the app will download an update from, and the guarded fetch itself.
 *
 * HTTPS always qualifies. Plain HTTP qualifies only when [allowInsecureTestHost] is set, and only
 * for the one known test host and APK path.
 */
class ApkDownloadPolicy(
    private val allowInsecureTestHost: Boolean,
) {
    /**
     * Outcomes of open. Only Ok holds a live response.
     */
    sealed interface Opened {
        /** A URL failed [allows]. */
        data object Rejected : Opened

        data class Ok(val response: Response) : Opened

        /** Too many redirects, a missing or unresolvable Location, or a non-successful status. */
        data object Failed : Opened
    }

    /**
     * Plain HTTP is accepted only in exactly one shape: the test host, port 80, the versioned APK
     * endpoint, no user-info, and no query string.
     */
    fun allows(url: HttpUrl): Boolean =
        when {
            url.scheme == "https" -> true
            // Any scheme other than http or https is refused outright.
            url.scheme != "http" -> false
            else -> allowInsecureTestHost &&
                url.host == INSECURE_TEST_HOST &&
                url.port == HTTP_PORT &&
                url.username.isEmpty() &&
                url.password.isEmpty() &&
                url.query == null &&
                url.encodedPath.matches(INSECURE_TEST_APK_PATH)
        }

    /**
     * A string that does not parse as an HTTP URL is refused.
     */
    fun allows(url: String): Boolean = url.toHttpUrlOrNull()?.let(::allows) ?: false

    /**
     * GETs [url], following redirects by hand so every hop - not only the first URL - clears
     * [allows].
     */
    @Throws(IOException::class)
    fun open(client: OkHttpClient, url: HttpUrl): Opened {
        var target = url
        // This runs MAX_REDIRECTS + 1 times: the first request plus up to five redirects. A sixth
        // redirect falls through to Failed.
        repeat(MAX_REDIRECTS + 1) {
            if (!allows(target)) return Opened.Rejected
            val response = client.newCall(Request.Builder().url(target).get().build()).execute()
            // This is the URL of the last request actually made. It differs from target if the
            // client followed redirects itself, so those hops are checked too.
            if (!allows(response.request.url)) {
                response.close()
                return Opened.Rejected
            }
            if (!response.isRedirect) {
                // Ok hands the open response to the caller, who must close it. Every other path
                // closes it here.
                return if (response.isSuccessful) Opened.Ok(response) else {
                    response.close()
                    Opened.Failed
                }
            }
            // A relative Location is resolved against the current hop. An unresolvable one gives
            // null.
            val next = response.header("Location")?.let(target::resolve)
            response.close()
            if (next == null) return Opened.Failed
            target = next
        }
        return Opened.Failed
    }

    companion object {
        /** The test host that may be reached over plain HTTP. */
        val INSECURE_TEST_HOST: String get() = System.getProperty("hawk.apk_test_host", "203.0.113.10")

        private val HTTP_PORT: Int get() = Integer.getInteger("hawk.apk_test_port", 80)

        // The only plain-HTTP path accepted: the versioned APK endpoint.
        private val INSECURE_TEST_APK_PATH = Regex("^/api/app/releases/\\d+\\.\\d+\\.\\d+/apk/$")

        /** How many redirects [open] follows before giving up. */
        const val MAX_REDIRECTS = 5
    }
}
