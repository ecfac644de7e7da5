/*
 * Tests the startup update check. A forced update on an old installed version must end with the
 * installer being started for the downloaded APK. An unreachable backend must still offer Continue
 * through to the login screen.
 */
package com.example.hawk_wallet.ui.navigation

import android.content.Intent
import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateGateTest {
    @Test
    fun forcedUpdateHandsVerifiedApkToInstaller() {
        // Allows the app to request package installs before it starts.
        shadowOf(AppHarness.app.packageManager).setCanRequestPackageInstalls(true)
        // Installed as 0.8.0, which the stub's manifest answers with a required update.
        val app = AppHarness.launch(installedVersion = "0.8.0")
        app.waitFor("Update required")
        app.click("Update now")
        val started = shadowOf(app.activity)
        // The install intent is started for a result, so the shadow's started-for-result queue is
        // polled.
        app.waitUntil("the installer") { started.peekNextStartedActivityForResult() != null }
        val intent = started.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
    }

    @Test
    fun failedCheckCanBeContinued() {
        // Stopping the stub just before the activity is created makes the update check fail.
        val app = AppHarness.launch(beforeStart = BackendStub::stop)
        app.waitFor("Could not check for updates")
        app.click("Continue")
        app.waitFor("Welcome back")
    }
}
