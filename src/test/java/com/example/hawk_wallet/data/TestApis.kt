/*
 * Holds helpers for data-layer tests: a Retrofit API bound to a MockWebServer, canned JSON
 * responses, and an app context with an empty session store.
 */
package com.example.hawk_wallet.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.example.hawk_wallet.data.local.authDataStore
import com.example.hawk_wallet.stubs.JvmKeyStore
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A Retrofit API of the app bound to [MockWebServer], built as NetworkModule builds its own. */
fun <T> MockWebServer.api(type: Class<T>, client: OkHttpClient = OkHttpClient()): T =
    Retrofit.Builder()
        .baseUrl(url("/"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(type)

/**
 * Builds a response with the given status and body, marked with a JSON content type.
 */
fun json(status: Int, body: String): MockResponse =
    MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body)

/** The app context with the keystore stand-in in place and an empty session store. */
fun freshAppContext(): Context {
    // JvmKeyStore is installed before the context is handed out, so code that needs a keystore can
    // run on the JVM.
    JvmKeyStore.install()
    val context = RuntimeEnvironment.getApplication()
    // Clears every stored preference, so each caller starts with no session and no remembered
    // mobile.
    runBlocking { context.authDataStore.edit { it.clear() } }
    return context
}
