/*
 * Runs end-to-end sign-in tests against BackendStub through AppHarness. Each test launches the
 * app, drives the login screen by its visible labels, and checks the screen that follows or the
 * stub's state. Some tests change BackendStub.state directly between steps, such as locking an
 * account, setting a temporary password or revoking sessions, so the next request the app sends
 * meets that state.
 */
package com.example.hawk_wallet.ui.navigation

import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.testing.AppHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class SignInFlowTest {
    /**
     * The mobile number and password must match an account in BackendStub's seed.
     */
    private val member = "9000000011" to "Member@1234"
    /**
     * Throws if no seeded user has that mobile number.
     */
    private fun user(mobile: String) = BackendStub.state.users.first { it.mobile == mobile }

    private fun AppHarness.signIn(mobile: String, password: String) {
        // Waits for the login greeting so the fields exist before typing starts.
        waitFor("Welcome back")
        type("Mobile number", mobile)
        type("Password", password)
        click("Sign In")
    }

    @Test
    fun signInWithoutSessionOpensHomeAndPopsLogin() {
        val app = AppHarness.launch()
        app.signIn(member.first, member.second)
        app.waitFor("Available Balance")
        // Login must be gone from the back stack, so back finishes the activity instead of
        // returning to it.
        app.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun storedMemberSessionOpensHome() {
        AppHarness.launch(signedInAs = member).waitFor("Available Balance")
    }

    @Test
    fun storedAdminSessionOpensAdminGraph() {
        AppHarness.launch(signedInAs = "9000000002" to "Admin@1234").waitFor("Dashboard")
    }

    @Test
    fun signInRefusalsStayOnLoginWithTheirMessages() {
        val app = AppHarness.launch()
        // Empty fields produce both required-field messages at once.
        app.signIn("", "")
        app.waitFor("Mobile number is required.")
        assertTrue(app.has("Password is required."))

        // This seeded mobile number is refused with the pending-approval message.
        app.signIn("9000000020", "Member@1234")
        app.waitFor("Your account has not been approved yet. You can sign in once an administrator approves it.")

        // Locks the account for 600 seconds, which the app shows as 10 minutes.
        user(member.first).lockedUntil = Instant.now().plusSeconds(600)
        app.signIn(member.first, member.second)
        app.waitFor("Too many failed login attempts. Please try again in 10 minutes.")
    }

    @Test
    fun forgotPasswordFilesRecoveryRequest() {
        val app = AppHarness.launch()
        app.waitFor("Welcome back")
        app.click("Forgot password?")
        app.waitFor("Recover your account")
        app.type("Mobile number", member.first)
        app.click("Send Request")
        app.waitFor("Request received")
        // The stub recorded exactly one recovery request, and it belongs to this member.
        assertEquals(listOf(member.first), BackendStub.state.recoveries.map { it.user.mobile })
        app.click("Back to Sign In")
        app.waitFor("Welcome back")
    }

    @Test
    fun temporaryPasswordLeadsThroughNewPasswordToHome() {
        val app = AppHarness.launch()
        // The temporary password is given a future expiry, so the sign-in below accepts it.
        user(member.first).apply {
            tempPassword = "Temp@5678"
            tempExpires = Instant.now().plusSeconds(600)
        }
        app.signIn(member.first, "Temp@5678")
        app.waitFor("Choose a new password")
        app.type("New password", "Fresh@2468")
        app.type("Confirm new password", "Fresh@2468")
        app.click("Save and Continue")
        app.waitFor("Available Balance")
        // The stub now stores the new password as the user's password.
        assertEquals("Fresh@2468", user(member.first).password)
    }

    @Test
    fun refusedRefreshReturnsToLogin() {
        val app = AppHarness.launch(signedInAs = member)
        app.waitFor("Available Balance")
        // After the sessions are revoked, opening Profile makes an authenticated call that fails,
        // and the app returns to login.
        BackendStub.state.revokeSessions(user(member.first).id)
        app.click("Profile")
        app.waitFor("Welcome back")
    }
}
