/*
 * Tests the Wallet tab's payment methods for the seeded member: adding a payout method with a QR
 * and a buy method, switching the default, deactivating, and refusing bad or repeated UPI IDs.
 * Existing methods are seeded through the launch hook, and the stub's method list confirms what
 * each screen action stored. Methods with payout set appear under Sell, the others under Buy.
 */
package com.example.hawk_wallet.ui.screens.paymethods

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.stubs.PayMethod
import com.example.hawk_wallet.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Instant
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class WalletFlowTest {
    private val state get() = BackendStub.state
    private val ravi get() = state.users.first { it.mobile == "9000000011" }
    /**
     * Buy methods are this member's methods with payout false, active or not.
     */
    private fun buyMethods() = state.methods.filter { it.userId == ravi.id && !it.payout }

    private fun buyMethod(code: String, upi: String, default: Boolean) =
        PayMethod(state.next("method"), ravi.id, false, state.providers.first { it.code == code }, "", upi, Instant.now(), null)
            .also { it.isDefault = default; state.methods += it }

    /**
     * The default arrange leaves the stub as seeded.
     */
    private fun wallet(arrange: () -> Unit = {}) =
        AppHarness.launch(signedInAs = "9000000011" to "Member@1234", beforeStart = arrange).apply {
            waitFor("Wallet", timeoutMs = 30_000)
            click("Wallet")
            waitFor("Payment Methods")
        }

    /** Answers the image picker with a one-pixel PNG from the app's cache. */
    private fun AppHarness.pickQrImage() {
        // Written to the app's own cache so a plain file URI can be opened by the app.
        val png = File(activity.cacheDir, "qr.png")
        png.writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
        // Must follow the tap that opened the picker; the assertion fails if the app started
        // anything other than a content request.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // Lets the app handle the returned image before the test moves on.
        idle()
    }

    @Test
    fun memberAddsSellMethodWithQrAndBuyMethodAndSeesBoth() {
        val app = wallet()
        app.click("Sell")
        app.waitFor("No SELL accounts yet")
        app.click("Add SELL Account")
        app.waitFor("SELL CHANNEL")
        app.click("BharatPe")
        app.click("Continue")
        app.waitFor("Save Payment Method")
        // Saving with both fields empty flags the missing UPI ID and the missing QR together.
        app.click("Save Payment Method")
        app.waitFor("Enter your UPI ID.")
        assertTrue(app.has("Upload your QR code."))

        app.type("example@upi", "ravi.shop@ybl")
        app.click("Upload QR")
        app.pickQrImage()
        app.waitFor("Replace QR")
        app.click("Save Payment Method")
        app.waitUntil("the SELL list") { app.has("ravi.shop@ybl") && !app.has("Save Payment Method") }
        val sell = state.methods.single { it.payout }
        assertEquals("BHARATPE", sell.provider.code)
        // The upload kept the picked image's bytes.
        assertTrue(sell.qr!!.bytes.isNotEmpty())

        app.click("Buy")
        app.waitFor("No BUY accounts yet")
        app.click("Add BUY Account")
        app.waitFor("Payment App")
        app.click("PhonePe")
        app.type("UPI ID", "ravi@okaxis")
        app.type("Label (optional)", "Main account")
        app.click("Save BUY Account")
        app.waitUntil("the BUY list") { app.has("Main account") && !app.has("Save BUY Account") }
        assertEquals(listOf("ravi@okaxis"), buyMethods().map { it.upi })
        app.click("Sell")
        app.waitFor("ravi.shop@ybl")
    }

    @Test
    fun memberSetsDefaultAndDeactivatesBuyMethod() {
        val app = wallet {
            buyMethod("PHONEPE", "ravi@ybl", default = true)
            buyMethod("BHIM", "ravi@upi", default = false)
        }
        app.waitFor("ravi@upi")
        // The test expects only the non-default method to offer this, so the tap targets the
        // second account.
        app.click("Make default")
        app.waitFor("Default BUY account updated")
        assertEquals("ravi@upi", buyMethods().single { it.isDefault }.upi)

        // The new default must be listed before the old one.
        app.waitUntil("ravi@upi listed first") { app.texts().indexOf("ravi@upi") in 0 until app.texts().indexOf("ravi@ybl") }
        // Deactivates the new default, now listed first; the assertions then expect the old
        // account to be default again.
        app.click("Deactivate account")
        app.waitFor("Deactivate this BUY account?")
        app.click("Deactivate")
        app.waitFor("BUY account deactivated")
        app.waitFor("Inactive")
        assertFalse(buyMethods().single { it.upi == "ravi@upi" }.active)
        assertEquals("ravi@ybl", buyMethods().single { it.isDefault }.upi)
    }

    @Test
    fun invalidAndDuplicateUpiIdsAreRefused() {
        val app = wallet { buyMethod("PHONEPE", "ravi@ybl", default = true) }
        app.waitFor("ravi@ybl")
        app.click("Add BUY Account")
        app.waitFor("Save BUY Account")
        app.click("Save BUY Account")
        // An empty save flags both the app choice and the UPI ID.
        app.waitFor("Choose your UPI app.")
        assertTrue(app.has("Enter your UPI ID."))

        app.click("Google Pay")
        // Has no @ and contains spaces, so it fails the format check.
        app.type("UPI ID", "ravi at okhdfc")
        app.click("Save BUY Account")
        app.waitFor("Enter a valid UPI ID, like name@bank.")

        // Differs from the saved ID only in case, yet is refused as a duplicate, so the comparison
        // ignores case.
        app.type("UPI ID", "RAVI@ybl")
        app.click("Save BUY Account")
        app.waitFor("You have already added this UPI ID.")
        assertEquals(1, buyMethods().size)
    }
}
