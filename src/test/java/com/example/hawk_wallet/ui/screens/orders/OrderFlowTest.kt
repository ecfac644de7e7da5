/*
 * Walks the member's order flow on a wide window: filtering offers, claiming one against a payout
 * method, paying by UPI intent and submitting the UTR, plus the refusals along the way. Each test
 * seeds offers and methods through the launch hook and opens the Orders tab. The claim helper
 * expects the offer text and then the Claim button to appear in turn. Some tests change the stub
 * mid-flow, by emptying an offer or adding a clashing pay-in, to see how the next request is
 * answered.
 */
package com.example.hawk_wallet.ui.screens.orders

import android.content.Intent
import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.stubs.Offer
import com.example.hawk_wallet.stubs.Order
import com.example.hawk_wallet.stubs.PayIn
import com.example.hawk_wallet.stubs.PayMethod
import com.example.hawk_wallet.stubs.Upload
import com.example.hawk_wallet.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h1400dp")
class OrderFlowTest {
    private val state get() = BackendStub.state
    private val ravi get() = state.users.first { it.mobile == "9000000011" }
    private val qr = Upload("qr.png", "image/png", byteArrayOf(1))

    /**
     * Every offer earns 2.5 % and is added to the stub as soon as it is built.
     */
    private fun offer(amount: String) =
        Offer(state.next("offer"), BigDecimal(amount), BigDecimal("2.5"), 3, true, "hawk.collect@ybl", qr, Instant.now()).also { state.offers += it }

    /**
     * Payout methods carry the QR upload and buy methods carry none; each new method is marked
     * default.
     */
    private fun method(payout: Boolean, code: String, upi: String) = PayMethod(
        state.next("method"), ravi.id, payout, state.providers.first { it.code == code }, "", upi, Instant.now(), qr.takeIf { payout },
    ).also { it.isDefault = true; state.methods += it }

    /** Ravi signed in, with [arrange] applied to the stand-in, on the Orders screen. */
    private fun orders(arrange: () -> Unit) =
        AppHarness.launch(signedInAs = "9000000011" to "Member@1234", beforeStart = arrange).apply {
            waitFor("Orders", timeoutMs = 30_000)
            click("Orders")
            waitFor("AVAILABLE OFFERS")
        }

    private fun AppHarness.claim(offerText: String) {
        waitFor(offerText)
        click(offerText)
        waitFor("Claim")
        click("Claim")
    }

    @Test
    fun memberFiltersClaimsPaysAndSeesOrderUnderReview() {
        val app = orders {
            listOf("500", "1500", "12000").forEach(::offer)
            method(payout = true, code = "BHARATPE", upi = "ravi.shop@ybl")
            method(payout = false, code = "PHONEPE", upi = "ravi@ybl")
        }
        app.waitFor("You pay ₹12,000.00")
        // The 1,000–2,999 band keeps only the ₹1,500 offer, since ₹500 is below it and ₹12,000
        // above.
        app.click("1,000–2,999")
        app.waitFor("You pay ₹1,500.00")
        assertFalse(app.has("You pay ₹500.00") || app.has("You pay ₹12,000.00"))

        app.claim("You pay ₹1,500.00")
        app.waitFor("ravi.shop@ybl")
        app.click("Confirm & Claim")
        app.waitFor("Pay with UPI App")
        val order = state.orders.single()
        // The order is tied to the default payout method shown on the confirm screen.
        assertEquals("ravi.shop@ybl", order.method.upi)
        assertTrue(app.has(order.reference))

        app.click("Pay with UPI App")
        val upi = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, upi.action)
        // The payee is percent-encoded, with @ becoming %40, and the amount is the offer's 1500.00
        // with two decimals.
        assertTrue(upi.data.toString().startsWith("upi://pay?pa=hawk.collect%40ybl&pn=Hawk%20Wallet&am=1500.00"))

        // The field keeps only digits, so the spaces and the dash drop out and 12 digits remain.
        app.type("0/12", "9876 5432-1098")
        app.waitFor("987654321098")
        app.click("Submit UTR")
        app.waitFor("Payment under review")
        assertTrue(app.has("987654321098"))
        // The pay-in names the default buy method as where the money came from.
        assertEquals("ravi@ybl", state.payIns.single().buyMethod.upi)
    }

    @Test
    fun badCustomAmountAndWrongUtrAreRefused() {
        val app = orders {
            offer("2000")
            method(payout = true, code = "BHARATPE", upi = "ravi.shop@ybl")
        }
        app.waitFor("You pay ₹2,000.00")
        app.click("Custom")
        app.type("Min amount", "5000")
        // "1,00" gives a max below the 5,000 min, so the range is refused before Apply.
        app.type("Max amount", "1,00")
        app.waitFor("Max must be at least Min")
        // Leading zeros drop, and the range shows as ₹5,000 – ₹90,000 with no offer in it.
        app.type("Max amount", "0090000")
        app.click("Apply")
        app.waitFor("No offers in ₹5,000 – ₹90,000.")

        app.click("All")
        app.claim("You pay ₹2,000.00")
        app.waitFor("Confirm & Claim")
        app.click("Confirm & Claim")
        app.waitFor("You have no BUY accounts yet. Add the UPI account you paid from to submit this payment.")
        // Five digits fail the 12-digit rule, and with no buy method the account choice is flagged
        // as well.
        app.type("0/12", "12345")
        app.click("Submit UTR")
        app.waitFor("Enter the 12-digit UTR from your UPI app.")
        assertTrue(app.has("Choose the UPI account you paid from."))

        val buy = method(payout = false, code = "BHIM", upi = "ravi@upi")
        val claimed = state.orders.single()
        // An older order by the same member already used this UTR, so the new submission must be
        // refused as a duplicate.
        val earlier = Order(state.next("order"), ravi.id, claimed.offer, claimed.method, Instant.now())
        state.payIns += PayIn(state.next("payin"), earlier, "111122223333", buy, Instant.now())
        app.click("+ Add BUY method")
        app.waitFor("Add BUY Account")
        // Backing out of the add screen reloads the payment step, which now lists the buy method
        // just added to the stub.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor("ravi@upi")
        app.type("Enter the 12-digit UTR from your UPI app.", "111122223333")
        app.click("Submit UTR")
        app.waitFor("This UTR has already been submitted.")
        assertTrue(state.payIns.none { it.order == claimed })
    }

    @Test
    fun claimWithoutPayoutMethodLeadsToWalletSellTab() {
        val app = orders { offer("800") }
        app.claim("You pay ₹800.00")
        app.waitFor("Add a payment method first")
        app.click("Add Payment Method")
        app.waitFor("No SELL accounts yet")
        assertTrue(app.has("Add SELL Account"))
    }

    @Test
    fun goneOfferLeavesOnlyTheWayBack() {
        lateinit var offer: Offer
        val app = orders {
            offer = offer("3000")
            method(payout = true, code = "PAYTM_BUSINESS", upi = "ravi@paytm")
        }
        app.claim("You pay ₹3,000.00")
        app.waitFor("ravi@paytm")
        // The offer sells out after the confirm screen opened, so the claim itself must fail.
        offer.quantity = 0
        app.click("Confirm & Claim")
        app.waitFor("This offer is sold out.")
        assertFalse(app.has("Confirm & Claim"))
        app.click("Back to Orders")
        // With its only offer gone, the list is empty.
        app.waitFor("No offers are open right now.")
    }

    @Test
    fun orderRetriedAfterAFailedLoadShowsNoStaleError() {
        lateinit var order: Order
        val app = orders {
            val sell = method(payout = true, code = "BHARATPE", upi = "ravi.shop@ybl")
            order = Order(state.next("order"), ravi.id, offer("700"), sell, Instant.now()).also { state.orders += it }
        }
        // Only this order's detail requests fail, and only until recover is called.
        AppHarness.failing("/api/orders/${order.id}/") { recover ->
            app.waitFor(order.reference)
            app.click(order.reference)
            app.waitFor("Couldn't load this order")
            recover()
            app.click("Retry")
            app.waitFor("AMOUNTS")
        }
        // Checked after the retry: the earlier error text must not linger beside the loaded order.
        assertFalse(app.has("Something went wrong. Please try again."))
    }
}
