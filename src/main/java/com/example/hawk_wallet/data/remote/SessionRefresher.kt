package com.example.hawk_wallet.data.remote

import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.remote.api.TokenRefreshApi
import com.example.hawk_wallet.data.remote.model.TokenRefreshRequest
import kotlinx.coroutines.runBlocking
import java.io.IOException

/**
 * Issues a refresh-token rotation on demand and persists the new token pair.
 *
 * All refresh attempts run one at a time (the shared [lock]), and every call
 * re-reads the stored access token first: if another caller has already
 * refreshed, its access token is reused rather than issuing a second refresh.
 * The call blocks the calling thread.
 */
class SessionRefresher(
    private val sessionManager: SessionManager,
    private val refreshApi: TokenRefreshApi,
) {

    /**
     * Every path through refresh returns exactly one of these three outcomes.
     */
    sealed interface Outcome {
        /** A usable access token, either freshly issued or produced by a concurrent caller. */
        data class Refreshed(val accessToken: String) : Outcome

        /** The refresh token is rejected or absent: the session is over. */
        data object SessionEnded : Outcome

        /** The refresh could not be completed (transport failure or a non-4xx error). Session kept. */
        data object Unavailable : Outcome
    }

    /**
     * Serialises only callers sharing this instance; separate instances can refresh concurrently.
     */
    private val lock = Any()

    /**
     * @param failedAccessToken the access token that drew the failure, or null when
     *   the caller has none. Used to detect that a concurrent caller has already
     *   rotated the pair.
     */
    fun refresh(failedAccessToken: String?): Outcome = synchronized(lock) {
        // runBlocking holds the lock on this thread until the whole exchange, network call
        // included, has finished.
        runBlocking {
            // A concurrent caller rotated the pair while we waited for the lock:
            // reuse its access token instead of replaying the stored refresh token.
            val current = sessionManager.getAccessToken()
            // A null failedAccessToken makes any stored token count as newer. Failed "A" with
            // stored "B" returns "B" with no network call.
            if (current != null && current != failedAccessToken) {
                return@runBlocking Outcome.Refreshed(current)
            }

            val refreshToken = sessionManager.getRefreshToken()
            // An idle-expired session ends here even if a refresh token is still stored.
            if (refreshToken == null || sessionManager.isIdleExpired()) {
                // Expire only when a session is recorded; the outcome is SessionEnded either way.
                if (sessionManager.hasSession()) sessionManager.expireSession()
                return@runBlocking Outcome.SessionEnded
            }

            val response = try {
                // execute() is synchronous. Only IOException is caught; any other exception
                // propagates out of refresh.
                refreshApi.refresh(
                    TokenRefreshRequest(
                        refresh = refreshToken,
                        idle_seconds = sessionManager.idleSeconds(),
                    ),
                ).execute()
            } catch (_: IOException) {
                // Transport failure is not a session verdict: never wipe on it.
                return@runBlocking Outcome.Unavailable
            }

            // Tokens count only with a 2xx status, a parsed body and success set. A 200 with
            // success false falls through to the code check as Unavailable.
            val data = response.body()?.takeIf { response.isSuccessful && it.success }?.data
            if (data == null) {
                // A 401 wipes the session; a 500, or a 200 without usable data, keeps it.
                return@runBlocking when (response.code()) {
                    in 400..499 -> {
                        sessionManager.expireSession()
                        Outcome.SessionEnded
                    }
                    // Any other response without usable tokens: the session survives.
                    else -> Outcome.Unavailable
                }
            }

            // Persist before returning, so the next caller waiting on the lock finds the new
            // access token at the first check and never replays the rotated refresh token.
            sessionManager.updateTokens(data.access, data.refresh)
            Outcome.Refreshed(data.access)
        }
    }
}
