package com.example.hawk_wallet.data.remote

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import okhttp3.Interceptor

/**
 * App-wide compatibility plumbing for the forced-update gate.
 *
 * Two responsibilities, both riding the shared OkHttp client built by
 * [NetworkModule]:
 *  1. Advertise the installed version on every request via
 *     [APP_VERSION_HEADER].
 *  2. Watch responses for the backend's 426 [UPDATE_REQUIRED_CODE] signal and
 *     emit on [updateRequired].
 *
 * The emitted event carries no payload.
 */
object AppCompatibility {

    /**
     * Sent on every request whose installed version is non-blank, through each client built by
     * NetworkModule.
     */
    const val APP_VERSION_HEADER = "X-App-Version"

    private const val HTTP_UPGRADE_REQUIRED = 426
    private const val UPDATE_REQUIRED_CODE = "app_update_required"

    /**
     * Volatile so OkHttp worker threads running the interceptor see a value set on another thread.
     */
    @Volatile
    var installedVersionName: String = ""

    /**
     * tryEmit never suspends here. With no collector the event is dropped, and a burst of matches
     * leaves at most one pending event.
     */
    private val _updateRequired = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
    )

    val updateRequired: SharedFlow<Unit> = _updateRequired.asSharedFlow()

    val interceptor = Interceptor { chain ->
        val version = installedVersionName
        // A blank version sends no header at all rather than an empty one.
        val request = if (version.isBlank()) {
            chain.request()
        } else {
            chain.request().newBuilder()
                .header(APP_VERSION_HEADER, version)
                .build()
        }

        val response = chain.proceed(request)

        if (response.code == HTTP_UPGRADE_REQUIRED) {
            // Bounded peek: peekBody doesn't consume the downstream body, so
            // responses that don't match still flow through untouched.
            val body = response.peekBody(4096).string()
            // Both the 426 status and the marker in the first 4096 bytes are required. Any other
            // 426 passes through silently.
            if (body.contains(UPDATE_REQUIRED_CODE)) {
                _updateRequired.tryEmit(Unit)
            }
        }

        response
    }
}
