/*
 * Covers the member's profile and referral team screens: renaming, changing the password, logging
 * out and back in, and the team's level counts, commission totals and histories. The profile
 * helpers must run in order (home, then profile, then the password form), and each waits for its
 * screen before returning. The team test adds commission records straight to the stub after home
 * has loaded, so they appear on the next screen that fetches them.
 */
package com.example.hawk_wallet.ui.screens.profile

import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.stubs.Commission
import com.example.hawk_wallet.stubs.Offer
import com.example.hawk_wallet.stubs.Order
import com.example.hawk_wallet.stubs.PayIn
import com.example.hawk_wallet.stubs.PayMethod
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

/** Member profile (rename, password, logout) and the referral team. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class ProfileTeamFlowTest {
    private val member = "9000000011" to "Member@1234"
    /**
     * Reads the stub's current user record, so edits made through the app are visible to the
     * assertions.
     */
    private fun user(mobile: String) = BackendStub.state.users.first { it.mobile == mobile }

    private fun AppHarness.openProfile() {
        waitFor("Available Balance")
        click("Profile")
        waitFor("Referral Code: HAWKRAVI")
    }

    private fun AppHarness.openChangePassword() {
        click("Change Password")
        // Waits until the form has replaced the profile menu, since the form's submit button and
        // the menu entry share the Change Password label.
        waitUntil("the change-password form alone") { has("Current Password") && !has("Personal Information") }
    }

    private fun AppHarness.changePassword(current: String, new: String) {
        type("Current Password", current)
        type("New Password", new)
        type("Confirm New Password", new)
        click("Change Password")
    }

    @Test
    fun memberRenamesChangesPasswordAndLogsOut() {
        val app = AppHarness.launch(signedInAs = member)
        app.openProfile()

        app.click("Personal Information")
        app.waitFor("Save Changes")
        app.type("Full Name", "Ravi Kumar Sharma")
        app.click("Save Changes")
        app.waitFor("Name updated")
        assertEquals("Ravi Kumar Sharma", user(member.first).name)
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor("Ravi Kumar Sharma")

        app.openChangePassword()
        app.changePassword(member.second, "Fresh@2468")
        app.waitFor("Your password has been changed.")
        assertEquals("Fresh@2468", user(member.first).password)

        app.click("Log Out")
        app.click("Yes, Log Out")
        // Logging out lands on the login screen, where the new password must now work.
        app.waitFor("Welcome back")
        app.type("Mobile number", member.first)
        app.type("Password", "Fresh@2468")
        app.click("Sign In")
        app.waitFor("Available Balance")
        // Logout left nothing under login, so back from the new home closes the app.
        app.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun wrongCurrentOrShortNewPasswordIsRefused() {
        val app = AppHarness.launch(signedInAs = member)
        app.openProfile()
        app.openChangePassword()

        app.changePassword("Wrong@1234", "Fresh@2468")
        app.waitFor("Your current password is incorrect.")
        // A four-character new password is too short, and the earlier wrong-password message must
        // have cleared.
        app.changePassword(member.second, "Ab@1")
        app.waitFor("Password must be at least 8 characters.")
        assertFalse(app.has("Your current password is incorrect."))
        // Neither attempt changed the stored password.
        assertEquals(member.second, user(member.first).password)
    }

    /** Ravi earns 2.5 % on a ₹1,000 pay-in of Priya (level 1) and 1 % on one of Kiran (level 2). */
    private fun arrangeCommissions() = synchronized(BackendStub.state) {
        val s = BackendStub.state
        val ravi = user(member.first)
        val qr = Upload("qr.png", "image/png", ByteArray(0))
        val offer = Offer(s.next("offer"), BigDecimal("1000.00"), BigDecimal("2.0"), null, true, "shop@upi", qr, now()).also { s.offers += it }
        // Each pair is a source member's mobile, then the commission earned and its level: ₹25.00
        // at level 1 and ₹10.00 at level 2.
        listOf("9000000012" to ("25.00" to 1), "9000000014" to ("10.00" to 2)).forEach { (mobile, earned) ->
            val source = user(mobile)
            val sell = PayMethod(s.next("method"), source.id, true, s.providers[4], "", "$mobile@bharatpe", now(), qr).also { s.methods += it }
            val buy = PayMethod(s.next("method"), source.id, false, s.providers[0], "", "$mobile@ybl", now(), null).also { s.methods += it }
            val order = Order(s.next("order"), source.id, offer, sell, now()).also { s.orders += it }
            val payIn = PayIn(s.next("payin"), order, "123456789012", buy, now()).apply { status = "CONFIRMED" }.also { s.payIns += it }
            // The rate is looked up by level, and getValue throws if that level has none.
            val rate = s.rates.getValue(earned.second)
            // The commission points at the source member and the confirmed pay-in it came from.
            // The offer's own 2 % rate plays no part in the amount.
            s.commissions += Commission(s.next("commission"), ravi.id, BigDecimal(earned.first), earned.second, rate, source, payIn, now())
        }
    }

    @Test
    fun teamShowsReferralTreeCommissionsAndLevelMembers() {
        val app = AppHarness.launch(signedInAs = member)
        app.waitFor("Available Balance")
        arrangeCommissions()
        app.click("Team")
        app.waitFor("Your Team")
        // Level 1 has two members and levels 2 and 3 one each, making the team size of 4.
        app.waitFor("Level 1: 2 · 2.5%")
        assertTrue(app.has("Level 2: 1 · 1%"))
        assertTrue(app.has("Level 3: 1 · 0.5%"))
        assertEquals(2, app.texts().count { it == "HAWKRAVI" })
        assertEquals("4", app.texts()[app.texts().indexOf("Team Size") - 1])
        // ₹25.00 is shown before the Whole team label, and ₹35.00 (25 + 10) after it.
        assertEquals("₹25.00", app.texts()[app.texts().indexOf("Whole team") - 1])
        assertEquals("₹35.00", app.texts()[app.texts().indexOf("Whole team") + 1])
        // Both sides are sorted because the history's order is not under test.
        assertEquals(listOf("+₹25.00", "+₹10.00").sorted(), app.texts().filter { it.startsWith("+₹") }.sorted())

        app.click("Level 1")
        app.waitFor("2 members at Level 1")
        assertTrue(app.has("Priya Nair") && app.has("Arjun Das"))
        app.waitFor("Level 3")
        app.click("Level 3")
        app.waitFor("1 member at Level 3")
        assertTrue(app.has("Lata Iyer"))
        // Choosing another level replaces the listed members.
        assertFalse(app.has("Priya Nair"))

        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor("Commission history")
        app.click("Commission history")
        // The source's mobile is masked, keeping only its first two and last two digits.
        app.waitFor("Priya Nair · 90******12")
        assertTrue(app.has("Kiran Patel · 90******14"))
    }
}
