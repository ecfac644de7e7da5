/*
 * Builds and caches the Retrofit instances and OkHttp clients that every API interface is created
 * from. Each client passes through buildClient, which adds the version/426 interceptor and basic
 * logging. The authenticated client also attaches a bearer token and a SessionAuthenticator. That
 * authenticator refreshes through a SessionRefresher whose own Retrofit uses a plain client, as
 * does the app update API, so their calls never carry a bearer header or reach the authenticator.
 * Caches fill lazily with double-checked locking on this object, so the first SessionManager
 * passed in is the one kept.
 */
package com.example.hawk_wallet.data.remote

import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.remote.api.AdminDashboardApi
import com.example.hawk_wallet.data.remote.api.AdminManagementApi
import com.example.hawk_wallet.data.remote.api.AdminOrderApi
import com.example.hawk_wallet.data.remote.api.AdminUserApi
import com.example.hawk_wallet.data.remote.api.AppUpdateApi
import com.example.hawk_wallet.data.remote.api.AuthApi
import com.example.hawk_wallet.data.remote.api.BuyMethodApi
import com.example.hawk_wallet.data.remote.api.HomeApi
import com.example.hawk_wallet.data.remote.api.OrderApi
import com.example.hawk_wallet.data.remote.api.PayoutMethodApi
import com.example.hawk_wallet.data.remote.api.ProfileApi
import com.example.hawk_wallet.data.remote.api.SupportChatApi
import com.example.hawk_wallet.data.remote.api.TeamApi
import com.example.hawk_wallet.data.remote.api.TokenRefreshApi
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModule {

    /**
     * A getter, so the system property is read again on every buildRetrofit call; Retrofit
     * requires the value to end in '/'.
     */
    private val BASE_URL: String get() = System.getProperty("hawk.base_url", "https://backend.example/")
    /**
     * Matched against the encoded path, so for example /api/auth/login counts as anonymous.
     */
    private const val AUTH_PATH_PREFIX = "/api/auth/"

    /**
     * Volatile so that a thread reading outside the lock sees a fully built instance once it has
     * been published.
     */
    @Volatile private var retrofit: Retrofit? = null
    @Volatile private var anonymousRetrofit: Retrofit? = null
    @Volatile private var sessionRefresher: SessionRefresher? = null

    /**
     * Shared with SessionAuthenticator, so the same paths both skip the bearer header and never
     * trigger a refresh.
     */
    fun isAnonymousAuthEndpoint(request: Request): Boolean =
        request.url.encodedPath.startsWith(AUTH_PATH_PREFIX)

    /**
     * The sessionManager argument only matters on the first call; later calls return the cached
     * refresher whatever they pass.
     */
    fun provideSessionRefresher(sessionManager: SessionManager): SessionRefresher =
        sessionRefresher ?: synchronized(this) {
            sessionRefresher ?: run {
                val api = buildRetrofit(buildClient()).create(TokenRefreshApi::class.java)
                SessionRefresher(sessionManager, api).also { sessionRefresher = it }
            }
        }

    // Separate Retrofit without the auth interceptor and authenticator.
    fun provideAppUpdateApi(): AppUpdateApi {
        val api = anonymousRetrofit ?: synchronized(this) {
            // Each call still runs create, so callers get a new proxy over the same cached
            // Retrofit.
            anonymousRetrofit ?: buildRetrofit(buildClient()).also { anonymousRetrofit = it }
        }
        return api.create(AppUpdateApi::class.java)
    }

    // Raw client for downloading the APK asset itself, with redirects disabled.
    fun provideApkDownloadClient(): okhttp3.OkHttpClient = buildClient {
        // Each call builds a fresh client; with redirects off, a 3xx response is returned to the
        // caller rather than followed.
        followRedirects(false)
        followSslRedirects(false)
    }

    fun provideAuthApi(sessionManager: SessionManager): AuthApi = provideRetrofit(sessionManager).create(AuthApi::class.java)

    fun provideHomeApi(sessionManager: SessionManager): HomeApi = provideRetrofit(sessionManager).create(HomeApi::class.java)

    fun providePayoutMethodApi(sessionManager: SessionManager): PayoutMethodApi = provideRetrofit(sessionManager).create(PayoutMethodApi::class.java)

    fun provideBuyMethodApi(sessionManager: SessionManager): BuyMethodApi = provideRetrofit(sessionManager).create(BuyMethodApi::class.java)

    fun provideOrderApi(sessionManager: SessionManager): OrderApi = provideRetrofit(sessionManager).create(OrderApi::class.java)

    fun provideAdminOrderApi(sessionManager: SessionManager): AdminOrderApi = provideRetrofit(sessionManager).create(AdminOrderApi::class.java)

    fun provideAdminDashboardApi(sessionManager: SessionManager): AdminDashboardApi = provideRetrofit(sessionManager).create(AdminDashboardApi::class.java)

    fun provideAdminUserApi(sessionManager: SessionManager): AdminUserApi = provideRetrofit(sessionManager).create(AdminUserApi::class.java)

    fun provideAdminManagementApi(sessionManager: SessionManager): AdminManagementApi = provideRetrofit(sessionManager).create(AdminManagementApi::class.java)

    fun provideTeamApi(sessionManager: SessionManager): TeamApi = provideRetrofit(sessionManager).create(TeamApi::class.java)

    fun provideProfileApi(sessionManager: SessionManager): ProfileApi = provideRetrofit(sessionManager).create(ProfileApi::class.java)

    fun provideSupportChatApi(sessionManager: SessionManager): SupportChatApi = provideRetrofit(sessionManager).create(SupportChatApi::class.java)

    private fun provideRetrofit(sessionManager: SessionManager): Retrofit =
        retrofit ?: synchronized(this) {
            // As with the refresher, only the first sessionManager seen is captured in the cached
            // client.
            retrofit ?: buildRetrofit(buildAuthenticatedClient(sessionManager)).also { retrofit = it }
        }

    private fun buildAuthenticatedClient(sessionManager: SessionManager) = buildClient {
        addInterceptor(
            Interceptor { chain ->
                val request = chain.request()
                // Anonymous auth endpoints are sent without a bearer token.
                val token = if (isAnonymousAuthEndpoint(request)) null else runBlocking {
                    // runBlocking holds the OkHttp calling thread until the suspend lookup
                    // returns.
                    sessionManager.getAccessToken()
                }
                val authedRequest = request.newBuilder()
                    .apply {
                        // A null or blank token sends the request with no Authorization header, so
                        // a later 401 reaches the authenticator with failedToken null.
                        if (!token.isNullOrBlank()) {
                            header("Authorization", "Bearer $token")
                        }
                    }
                    .build()
                chain.proceed(authedRequest)
            }
        )
        // Called while provideRetrofit holds the lock on this object; JVM monitors are reentrant,
        // so the nested synchronized does not deadlock.
        authenticator(SessionAuthenticator(provideSessionRefresher(sessionManager)))
    }

    private fun buildClient(
        configureClient: OkHttpClient.Builder.() -> Unit = {},
    ) = run {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        // configureClient runs first, so its interceptors, such as the bearer one, precede the
        // compatibility and logging interceptors in the chain.
        OkHttpClient.Builder()
            .apply(configureClient)
            .addInterceptor(AppCompatibility.interceptor)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    private fun buildRetrofit(client: okhttp3.OkHttpClient) =
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
