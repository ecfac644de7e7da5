/*
 * Drives the admin screens end to end against the in-process backend stub. An admin signs in,
 * creates an offer with an uploaded QR, then reviews a member's paid order, confirms or rejects
 * it, and pays it out. Tests seed the stub's shared state directly and check both what the screen
 * shows and what the stub recorded. The QR helper answers a picker the app must already have
 * opened, so it is only called right after the upload button is tapped.
 */
package com.example.hawk_wallet.ui.screens.admin

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.stubs.Offer
import com.example.hawk_wallet.stubs.Order
import com.example.hawk_wallet.stubs.PayIn
import com.example.hawk_wallet.stubs.PayMethod
import com.example.hawk_wallet.stubs.Upload
import com.example.hawk_wallet.testing.AppHarness
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.time.Instant
import javax.imageio.ImageIO

/** Types the picked images as a gallery's provider would; their bytes are registered with the resolver. */
class PickedImages : ContentProvider() {
    override fun onCreate() = true
    /**
     * Reports every URI as a PNG whatever its path. The other operations do nothing because the
     * resolver serves the bytes from the registered stream supplier, not from this provider.
     */
    override fun getType(uri: Uri) = "image/png"
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class AdminOperationsFlowTest {
    /**
     * A getter rather than a stored value, so each use reads whatever state the stub holds at that
     * moment instead of one captured when the test object was built.
     */
    private val state get() = BackendStub.state
    private val admin = "9000000002" to "Admin@1234"

    /** Ravi's order for [offer] with its pay-in submitted, as the member's pay-in step leaves it. */
    private fun paidOrder(offer: Offer): Order {
        val ravi = state.users.first { it.mobile == "9000000011" }
        // The new method is a payout one carrying a QR upload, and it is registered in the stub
        // before the order refers to it.
        val method = PayMethod(
            state.next("method"), ravi.id, true, state.providers.first { it.code == "BHARATPE" }, "", "ravi.shop@ybl",
            Instant.now(), Upload("qr.png", "image/png", byteArrayOf(1)),
        ).also { state.methods += it }
        val order = Order(state.next("order"), ravi.id, offer, method, Instant.now()).also {
            // Set by hand to the status the member's submission would leave, so the admin list
            // shows the order as awaiting review.
            it.status = "PAYMENT_UNDER_REVIEW"
            state.orders += it
        }
        state.payIns += PayIn(state.next("payin"), order, "123456789012", method, Instant.now())
        return order
    }

    /** Picks a PNG holding a QR of [text] in the image picker the app just opened. */
    private fun AppHarness.pickQr(text: String) {
        // Encodes the text into a 240 by 240 bit matrix, which is copied pixel by pixel into an
        // RGB image: set bits become black and clear bits white.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        val uri = Uri.parse("content://hawk.test.images/pay_in_qr.png")
        // Registering the provider under this authority makes the URI resolvable, and the stream
        // supplier then hands back the PNG bytes whenever the app opens it.
        Robolectric.setupContentProvider(PickedImages::class.java, "hawk.test.images")
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png) }
        // Takes the request the app just started; the assertion fails the test if the last tap
        // opened anything other than a content picker.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Answers that exact request with the content URI, as a gallery returning a chosen image
        // would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun adminCreatesOfferThenSettlesThePaidOrder() {
        val app = AppHarness.launch(signedInAs = admin)
        app.waitFor("Dashboard")
        app.click("Orders")
        app.waitFor("No orders")
        app.clickIcon("Create offer")
        app.waitFor("Pay-In QR")
        app.type("Order amount (₹, whole rupees)", "1000")
        app.type("Income rate (%)", "2.5")
        app.click("Upload QR")
        app.pickQr("upi://pay?pa=hawk.collect@ybl&pn=Hawk%20Wallet")
        app.waitFor("Replace QR")
        app.click("Create Offer")
        app.waitFor("OFFER CREATED")
        // ₹1,000 plus 2.5 % income is 1000 × 1.025, shown as ₹1,025.00.
        assertTrue(app.has("hawk.collect@ybl") && app.has("₹1,025.00"))
        // Seeded only now, so the order points at the offer the screen just created; single fails
        // if more than one offer exists.
        val order = paidOrder(state.offers.single())

        app.click("Back")
        app.waitFor(order.reference)
        app.click(order.reference)
        app.waitFor("123456789012")
        app.click("Confirm")
        app.waitFor("Confirm this order")
        app.click("Confirm", 1)
        app.waitFor("Create Payout")
        assertEquals("CONFIRMED", state.payIns.single().status)

        app.click("Create Payout")
        app.waitFor("Create a PAYOUT")
        // Pays out the full ₹1,025, so nothing remains and the order can move to COMPLETED.
        app.type("Amount (₹)", "1025")
        app.click("Create")
        app.waitFor("Mark Paid")
        app.click("Mark Paid")
        app.waitFor("Mark this payout paid")
        app.type("UTR", "998877665544")
        app.click("Mark Paid", 1)
        app.waitUntil("the order to complete") { order.status == "COMPLETED" }
        app.waitFor("Completed")
        assertEquals("PAID", state.payouts.single().status)
    }

    @Test
    fun rejectWithoutReasonAndPayoutAboveWhatIsLeftAreRefused() {
        lateinit var order: Order
        // The launch hook seeds the offer and paid order before the app first loads, so the first
        // screens already include the order.
        val app = AppHarness.launch(signedInAs = admin, beforeStart = {
            val qr = Upload("qr.png", "image/png", byteArrayOf(1))
            val offer = Offer(state.next("offer"), BigDecimal("2000"), BigDecimal("2.5"), null, true, "hawk.collect@ybl", qr, Instant.now())
            state.offers += offer
            order = paidOrder(offer)
        })
        app.waitFor("Dashboard")
        app.click("Orders awaiting action")
        app.waitFor(order.reference)
        app.click(order.reference)
        app.waitFor("123456789012")
        app.click("Reject")
        app.waitFor("Reject this order")
        app.click("Reject", 1)
        app.waitFor("Enter a reason for the member.")
        assertEquals("UNDER_REVIEW", state.payIns.single().status)
        app.click("Cancel")

        app.click("Confirm")
        app.waitFor("Confirm this order")
        app.click("Confirm", 1)
        app.waitFor("Create Payout")
        app.click("Create Payout")
        app.waitFor("Create a PAYOUT")
        // ₹2,000 at 2.5 % leaves ₹2,050.00 to pay out. ₹2,051 exceeds that by one rupee, so the
        // message quotes 2050.00 and no payout is stored.
        app.type("Amount (₹)", "2051")
        app.click("Create")
        app.waitFor("The amount is more than what remains to be paid out (2050.00).")
        assertTrue(state.payouts.isEmpty())
    }
}
