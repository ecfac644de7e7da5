/*
 * Drives admin flows end to end through AppHarness against BackendStub: registration review,
 * password recovery, admin management, reports, role gating and retrying a failed audit event.
 * beforeStart adds records to BackendStub.state before the activity exists, so the first screens
 * load them. Some tests then sign in again through AuthRepository to show what the UI action
 * changed on the server. The tall-screen qualifier lets more of each long screen be composed at
 * once, so nodes further down can be found.
 */
package com.example.hawk_wallet.ui.screens.admin

import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.remote.NetworkModule
import com.example.hawk_wallet.data.remote.model.LoginData
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.stubs.Audit
import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.stubs.Offer
import com.example.hawk_wallet.stubs.Order
import com.example.hawk_wallet.stubs.PayIn
import com.example.hawk_wallet.stubs.PayMethod
import com.example.hawk_wallet.stubs.Recovery
import com.example.hawk_wallet.stubs.Registration
import com.example.hawk_wallet.stubs.Upload
import com.example.hawk_wallet.testing.AppHarness
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal
import java.time.Instant
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class AdminManagementFlowTest {
    /**
     * These are getters, so each read sees the BackendStub state that follows the latest launch.
     */
    private val state get() = BackendStub.state
    private val ravi get() = state.users.first { it.mobile == "9000000011" }
    private val superAdmin = "9000000001" to "Super@1234"

    /** Signs in with the app's own AuthRepository, as its login screen does. */
    private fun login(mobile: String, password: String): ApiResult<LoginData> = runBlocking {
        // Sends the login straight to BackendStub, outside the UI, to check what an account can do
        // after a flow.
        AuthRepository(NetworkModule.provideAuthApi(SessionManager(AppHarness.app))).login(mobile, password)
    }

    private fun AppHarness.open(item: String) {
        // Admin screens are reached through More. Waiting for the item makes sure the menu has
        // opened first.
        click("More")
        waitFor(item)
        click(item)
    }

    private fun AppHarness.back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    @Test
    fun superAdminReviewsSignUpsAndTheAuditLogListsThem() {
        // Adds a second pending registration next to the seeded one, so one can be approved and
        // the other rejected.
        val app = AppHarness.launch(signedInAs = superAdmin, beforeStart = {
            state.registrations += Registration(state.next("registration"), "Deepak Joshi", "9000000031", "Member@1234", "", null, Instant.now())
        })
        app.waitFor("Dashboard")
        app.open("Registrations")
        app.waitFor("Meena Sharma")
        app.click("Meena Sharma")
        app.waitFor("Approve")
        app.click("Approve")
        app.waitFor("Approve registration?")
        // Index 1 picks the dialog's button, because the screen's own Approve comes first in tree
        // order.
        app.click("Approve", 1)
        app.waitFor("Registration approved. The member can now sign in.")
        // The approval reached the server, so the member can now sign in.
        assertTrue(login("9000000030", "Member@1234") is ApiResult.Success)

        app.back()
        app.waitFor("Deepak Joshi")
        app.click("Deepak Joshi")
        app.waitFor("Reject")
        app.click("Reject")
        app.waitFor("Reject registration?")
        // The first reject, sent with no reason, is refused with a prompt.
        app.click("Reject", 1)
        app.waitFor("Enter a reason.")
        app.type("Reason", "Mobile number not reachable")
        app.click("Reject", 1)
        app.waitFor("Registration rejected.")
        // The reason is stored on the last registration, the one added in beforeStart.
        assertEquals("Mobile number not reachable", state.registrations.last().reason)

        app.back()
        // Both pending sign-ups have been handled, so the list is empty.
        app.waitFor("No pending registrations")
        app.back()
        app.waitFor("Audit Log")
        app.click("Audit Log")
        // The audit log lists both of the actions taken above.
        app.waitFor("Rejected a sign-up")
        assertTrue(app.has("Approved a sign-up"))
    }

    @Test
    fun approvedRecoveryGivesATemporaryPasswordTheMemberSignsInWith() {
        val app = AppHarness.launch(signedInAs = superAdmin, beforeStart = {
            state.recoveries += Recovery(state.next("recovery"), ravi, Instant.now(), null)
        })
        app.waitFor("Dashboard")
        app.open("Password Recovery")
        app.waitFor("Ravi Kumar")
        app.click("Ravi Kumar")
        app.waitFor("BEFORE YOU APPROVE")
        app.click("Approve")
        app.waitFor("Approve password recovery")
        // The ownership box must be ticked, and then Approve still asks for a verification method
        // before it goes through.
        app.click("I verified ownership of this account. Knowing the mobile number, an order ID or a UTR alone is not proof.")
        app.click("Approve", 1)
        app.waitFor("Choose how you verified the account holder.")
        app.click("Confirmed callback to the registered mobile number")
        app.click("Approve", 1)
        app.waitFor("Temporary Password")
        // The stub holds the temporary password it issued, and the screen must show that same
        // value.
        val temporary = ravi.tempPassword!!
        assertTrue(app.has(temporary))
        app.click("Done")
        app.waitFor("Temporary password closed. It can't be shown again.")

        val signIn = login("9000000011", temporary) as ApiResult.Success
        // The temporary password works for sign-in but requires a password change.
        assertEquals(true, signIn.data.password_change_required)
    }

    @Test
    fun superAdminAddsAnAdminThenDeactivatesThem() {
        val app = AppHarness.launch(signedInAs = superAdmin)
        app.waitFor("Dashboard")
        app.open("Admins")
        app.waitFor("Anita Rao")
        // The add button is an icon, so it is found by its content description.
        app.clickIcon("Add admin")
        app.waitFor("Create Admin")
        app.type("Full name", "Kavya Rao")
        app.type("Mobile number", "9000000040")
        app.type("Password", "Admin@5678")
        app.type("Confirm Password", "Admin@5678")
        app.click("Create Admin")
        // Creating the admin opens their detail screen, where Deactivate Admin appears.
        app.waitFor("Deactivate Admin")
        assertTrue(login("9000000040", "Admin@5678") is ApiResult.Success)

        app.click("Deactivate Admin")
        app.waitFor("Deactivate admin?")
        // The dialog's button text is exactly Deactivate, unlike the screen's Deactivate Admin, so
        // no index is needed.
        app.click("Deactivate")
        app.waitFor("Admin deactivated. Their open chats were reassigned.")
        val refused = login("9000000040", "Admin@5678") as ApiResult.Error
        assertEquals("This account has been deactivated. Contact support.", refused.message)
    }

    @Test
    fun sevenDayReportCountsWhatTodayLeavesOut() {
        val app = AppHarness.launch(signedInAs = superAdmin, beforeStart = {
            val days3 = Instant.now().minus(3, ChronoUnit.DAYS)
            val qr = Upload("qr.png", "image/png", byteArrayOf(1))
            val offer = Offer(state.next("offer"), BigDecimal("1500"), BigDecimal("2.5"), null, true, "hawk.collect@ybl", qr, days3)
            val method = PayMethod(state.next("method"), ravi.id, true, state.providers.first(), "", "ravi@ybl", days3, qr)
            val order = Order(state.next("order"), ravi.id, offer, method, days3).also { it.status = "ACTIVE" }
            state.offers += offer
            state.methods += method
            state.orders += order
            state.payIns += PayIn(state.next("payin"), order, "123456789012", method, days3).also { it.status = "CONFIRMED" }
        })
        app.waitFor("Dashboard")
        app.open("Reports")
        app.waitFor("Confirmed amount")
        // The starting range leaves the three-day-old pay-in out.
        assertFalse(app.has("₹1,500.00"))
        app.click("Last 7 Days")
        app.waitFor("₹1,500.00")
    }

    @Test
    fun anAdminRoleIsKeptOutOfSuperAdminScreens() {
        val app = AppHarness.launch(signedInAs = superAdmin)
        app.waitFor("Dashboard")
        app.open("Registrations")
        app.waitFor("Meena Sharma")
        val session = SessionManager(AppHarness.app)
        // Keeps the same tokens but stores the ADMIN role while a super-admin-only screen is open.
        // The screen must react without a new sign-in.
        runBlocking { session.saveSession(session.getAccessToken()!!, session.getRefreshToken()!!, "Sanjay Mehta", "ADMIN") }
        app.waitFor("Super Admins only")
        assertFalse(app.has("Meena Sharma"))
        app.click("Go back")
        app.waitFor("Reports")
        // After going back, neither super-admin entry is offered any more.
        assertFalse(app.has("Registrations") || app.has("Audit Log"))
    }

    @Test
    fun auditEventRetriedAfterAFailedLoadShowsNoStaleError() {
        // lateinit because the event is created inside beforeStart, and its id is needed
        // afterwards.
        lateinit var event: Audit
        val app = AppHarness.launch(signedInAs = superAdmin, beforeStart = {
            event = Audit(state.next("audit"), "user.deactivate", state.users.first(), "user", ravi.id.toString(), Instant.now(), null, emptyMap())
            state.audits += event
        })
        // Only this event's detail path fails, so the audit list still loads.
        AppHarness.failing("/api/admin/audit-events/${event.id}/") { recover ->
            app.waitFor("Dashboard")
            app.open("Audit Log")
            app.waitFor("user #${ravi.id}")
            app.click("user #${ravi.id}")
            app.waitFor("Couldn't load this event")
            // Removing the failing context lets Retry reach the normal handler.
            recover()
            app.click("Retry")
            app.waitFor("Event ID")
        }
        // An empty 503 gives ApiResult's generic message, and it must be gone once the retry
        // succeeds.
        assertFalse(app.has("Something went wrong. Please try again."))
    }
}
