/*
 * Launches the app through AppHarness and prints the visible texts of the first screen shown after
 * the splash.
 */
package com.example.hawk_wallet

import com.example.hawk_wallet.testing.AppHarness
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: the backend stand-in and MainActivity under Robolectric; prints what the first
 * screen after the splash shows. Run with
 * `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = AppHarness.launch()
        // Waits until some text other than the splash tagline is on screen, which is taken as the
        // splash being gone.
        app.waitUntil("the first screen") { app.texts().any { it != "Secure Today, Smarter Tomorrow." } }
        // Idles a further 500 ms so the screen can settle before its texts are read.
        app.idle(500)
        println(app.texts().filter { it.isNotBlank() }.joinToString("\n", "--- Hawk Wallet: first screen ---\n"))
    }
}
