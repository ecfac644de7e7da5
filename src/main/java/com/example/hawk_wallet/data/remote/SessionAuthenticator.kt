package com.example.hawk_wallet.data.remote

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class SessionAuthenticator(
    private val refresher: SessionRefresher,
) : Authenticator {

    /**
     * Returning null hands the original 401 back to the caller.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        val request = response.request

        // Anonymous auth endpoints never trigger a refresh.
        if (NetworkModule.isAnonymousAuthEndpoint(request)) return null

        // Skip subtrees triggered by authenticator-issued requests: we run a
        // single refresh + retry and never enter the authenticator recursively.
        if (response.priorResponse != null) return null

        // Null when the request carried no Authorization header.
        val failedToken = request.header(AUTHORIZATION)?.removePrefix(BEARER_PREFIX)

        // Any outcome other than Refreshed gives up without retrying.
        return when (val outcome = refresher.refresh(failedToken)) {
            is SessionRefresher.Outcome.Refreshed -> request.newBuilder()
                .header(AUTHORIZATION, "$BEARER_PREFIX${outcome.accessToken}")
                .build()
            else -> null
        }
    }

    companion object {
        const val AUTHORIZATION = "Authorization"
        const val BEARER_PREFIX = "Bearer "
    }
}
