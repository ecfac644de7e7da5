/*
 * Checks the member's home screens against figures seeded straight into the backend stub:
 * dashboard totals, the balance detail, the paged and filtered history, and the error state with
 * retry. Seeding happens after the login screen is up but before sign-in, so the first home load
 * already sees the arranged orders, pay-ins and payout.
 */
package com.example.hawk_wallet.ui.screens.home

import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.stubs.Offer
import com.example.hawk_wallet.stubs.Order
import com.example.hawk_wallet.stubs.PayIn
import com.example.hawk_wallet.stubs.PayMethod
import com.example.hawk_wallet.stubs.Payout
import com.example.hawk_wallet.stubs.Upload
import com.example.hawk_wallet.stubs.now
import com.example.hawk_wallet.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.time.temporal.ChronoUnit

/** Member home: dashboard, balance detail, transaction history and the error state. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class HomeFlowTest {
    private val member = "9000000011" to "Member@1234"

    /**
     * Gives the member [buys] completed orders of ₹1,000 at 2 % (₹20 income each), each paid in
     * seconds apart, plus one order paid out ten days ago.
     */
    private fun arrangeOrders(buys: Int): List<Order> = synchronized(BackendStub.state) {
        val s = BackendStub.state
        val me = s.users.first { it.mobile == member.first }
        val qr = Upload("qr.png", "image/png", ByteArray(0))
        // A payout method with a QR backs every order; a separate method without a QR is named as
        // the one each pay-in came from.
        val sell = PayMethod(s.next("method"), me.id, true, s.providers[4], "", "ravi@bharatpe", now(), qr).also { s.methods += it }
        val buy = PayMethod(s.next("method"), me.id, false, s.providers[0], "", "ravi@ybl", now(), null).also { s.methods += it }
        val offer = Offer(s.next("offer"), BigDecimal("1000.00"), BigDecimal("2.0"), null, true, "shop@upi", qr, now()).also { s.offers += it }
        // Every order is created already COMPLETED, so each one's ₹20 income counts toward the
        // member's earnings.
        fun order() = Order(s.next("order"), me.id, offer, sell, now()).apply { status = "COMPLETED" }.also { s.orders += it }
        val orders = (1..buys).map { i ->
            order().also { s.payIns += PayIn(s.next("payin"), it, "%012d".format(i), buy, now().minusSeconds(i.toLong())).apply { status = "CONFIRMED" } }
        }
        val tenDaysAgo = now().minus(10, ChronoUnit.DAYS)
        // This extra order has no pay-in. Its ₹1,020 payout is ten days old, outside a 7-day
        // window but inside a 15-day one.
        s.payouts += Payout(s.next("payout"), order(), BigDecimal("1020.00"), 1, tenDaysAgo).apply { status = "PAID"; paidAt = tenDaysAgo }
        orders
    }

    /** Launches at login, lets [arrange] shape the stand-in, then signs in, so home loads what it made. */
    private fun signInAfter(arrange: () -> Unit): AppHarness {
        val app = AppHarness.launch()
        app.waitFor("Welcome back")
        // Runs after the login screen shows and before sign-in, so nothing is loaded before the
        // data exists.
        arrange()
        app.type("Mobile number", member.first)
        app.type("Password", member.second)
        app.click("Sign In")
        app.waitFor("Available Balance")
        return app
    }

    private fun AppHarness.count(prefix: String) = texts().count { it.startsWith(prefix) }

    @Test
    fun dashboardAndBalanceDetailShowTheMembersFigures() {
        lateinit var orders: List<Order>
        val app = signInAfter { orders = arrangeOrders(buys = 6) }
        assertTrue(app.has("Ravi Kumar"))
        assertTrue(app.has("Pending: ₹0.00"))
        // Six paid orders plus the paid-out one make seven completed orders at ₹20 each, so
        // ₹140.00 appears twice.
        assertEquals(2, app.texts().count { it == "₹140.00" })
        // Six pay-ins of ₹1,000 give the ₹6,000.00 deposit total.
        assertTrue(app.has("₹6,000.00"))
        // The five newest rows only, newest first.
        assertEquals(5, app.count("Payment for order"))
        assertEquals("Payment for order ${orders[0].reference}", app.texts().first { it.startsWith("Payment for order") })
        assertTrue(app.has("-₹1,000.00"))

        app.click("Available Balance")
        app.waitUntil("the balance detail alone") { app.has("Balance") && !app.has("Available Balance") }
        assertTrue(app.has("Available"))
        assertTrue(app.has("Total Earnings"))
        // The text right after the Deposit label is its value.
        assertEquals("₹6,000.00", app.texts()[app.texts().indexOf("Deposit") + 1])
    }

    @Test
    fun historyFollowsPeriodAndTypeAndPages() {
        val app = signInAfter { arrangeOrders(buys = 21) }
        app.click("See all")
        app.waitUntil("the history alone") { app.has("Transaction History") && !app.has("Available Balance") }
        // All 21 pay-ins fall within the default 7 days and the old payout does not; the first
        // page shows 20 rows.
        app.waitUntil("the 7-day history") { app.texts().any { it.endsWith("· 21 transactions") } }
        assertEquals(20, app.count("Payment for order"))

        app.click("Load more")
        app.waitUntil("the second page") { app.count("Payment for order") == 21 }
        assertFalse(app.has("Load more"))

        app.click("15 Days")
        // Widening to 15 days takes in the payout, so 21 + 1 = 22.
        app.waitUntil("the 15-day history") { app.texts().any { it.endsWith("· 22 transactions") } }
        app.click("Sell")
        // The Sell filter keeps only the payout.
        app.waitUntil("payouts only") { app.texts().any { it.endsWith("· 1 transaction") } }
        assertEquals(0, app.count("Payment for order"))
        assertEquals(1, app.count("Payout for order"))
    }

    @Test
    fun failedLoadShowsErrorAndRetryRecovers() {
        BackendStub.start()
        // Requests under this path fail until recover is called, so Retry proves the screen
        // reloads rather than keeping the error.
        AppHarness.failing("/api/home/") { recover ->
            val app = AppHarness.launch(signedInAs = member)
            app.waitFor("Couldn't load your dashboard")
            assertTrue(app.has("Something went wrong. Please try again."))
            recover()
            app.click("Retry")
            app.waitFor("Available Balance")
        }
    }
}
