/*
 * Runs the support chat end to end under Robolectric, as a member and as an admin, against one
 * in-process backend stub. Each test starts the app through AppHarness signed in as one side. A
 * later launch with keepBackend = true reuses BackendStub.state, so the conversation and messages
 * one side wrote are there for the other. UI steps go through the harness by visible text or icon
 * label. Backend results are then checked directly on BackendStub.state.
 */
package com.example.hawk_wallet.ui.screens.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.stubs.Conversation
import com.example.hawk_wallet.stubs.Message
import com.example.hawk_wallet.stubs.Upload
import com.example.hawk_wallet.stubs.now
import com.example.hawk_wallet.testing.AppHarness
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Support chat: member and admin sides, the home badge, attachment checks and opening a file. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SupportChatFlowTest {
    /**
     * Each pair is mobile number then password. The first part is also how the beforeStart seeds
     * find the matching user in state.users.
     */
    private val member = "9000000011" to "Member@1234"
    private val admin = "9000000002" to "Admin@1234"

    private fun AppHarness.openSupport() {
        waitFor("Available Balance")
        clickIcon("Support")
    }

    /** Answers the picker the composer just launched with [file]. */
    private fun AppHarness.pick(file: File) {
        // No real picker runs. This takes the request the composer started for a result and
        // answers it with RESULT_OK and a file Uri, so it must follow a click that launched a
        // picker.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    private fun AppHarness.send(text: String) {
        type("Type a message", text)
        clickIcon("Send")
        // Waiting for the sent text to appear keeps the next step from running before the message
        // is shown.
        waitFor(text)
    }

    @Test
    fun memberWritesAdminAnswersFromInboxAndMemberSeesBadgeAndAnswer() {
        val app = AppHarness.launch(signedInAs = member)
        app.openSupport()
        app.waitFor("Need help?")
        app.click("Start Conversation")
        app.waitFor("Start a conversation")
        app.send("My payout is late")
        // A real 64x48 PNG is written so the picked file can be decoded as an image. The checks
        // below still expect image.jpg and image/jpeg, so the composer is expected to send it in
        // JPEG form.
        val png = File.createTempFile("shot", ".png").apply { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", this) }
        app.clickIcon("Attach image")
        app.pick(png)
        app.waitFor("image.jpg")
        app.send("Screenshot of the payout")
        val sent = BackendStub.state.messages
        // The order of types follows the order of sending: the text first, then the captioned
        // image.
        assertEquals(listOf("TEXT", "IMAGE"), sent.map { it.type })
        assertEquals("image/jpeg", sent[1].file!!.type)

        // keepBackend = true keeps the member's conversation, so the admin's inbox lists it with
        // both member messages unread.
        val staff = AppHarness.launch(signedInAs = admin, keepBackend = true)
        staff.click("Support")
        staff.waitFor("2 unread")
        assertTrue(staff.has("Ravi Kumar") && staff.has("Assigned to you"))
        staff.click("Ravi Kumar")
        staff.waitFor("Screenshot of the payout")
        assertTrue(staff.has("My payout is late"))
        staff.send("We are on it")

        val back = AppHarness.launch(signedInAs = member, keepBackend = true)
        back.waitFor("Available Balance")
        // Here "1" is the home badge for the one admin reply the member has not read yet.
        back.waitFor("1")
        back.clickIcon("Support")
        back.waitFor("We are on it")
        // This polls the backend rather than the screen, because the read mark is only stored once
        // the open chat reports it.
        back.waitUntil("the answer marked read") { BackendStub.state.conversations.single().memberRead == sent.last().seq }
        back.activity.onBackPressedDispatcher.onBackPressed()
        // Going back home should clear the badge, so no text "1" may remain.
        back.waitUntil("the badge cleared") { back.has("Available Balance") && !back.has("1") }
    }

    @Test
    fun adminClosesConversationAndMemberStartsANewOne() {
        // The seed runs before the app starts: a conversation for the member, assigned to the
        // admin, with one member message so it shows in the inbox.
        val staff = AppHarness.launch(signedInAs = admin, beforeStart = {
            val state = BackendStub.state
            val conv = Conversation("conv-${state.next("conversation")}", state.users.first { it.mobile == member.first }, now()).also { state.conversations += it }
            conv.assignee = state.users.first { it.mobile == admin.first }.id
            state.messages += Message(state.next("message"), conv, conv.member, "TEXT", "Thanks, all sorted", null, now())
        })
        staff.click("Support")
        staff.waitFor("Ravi Kumar")
        staff.click("Ravi Kumar")
        staff.waitFor("Close conversation")
        staff.click("Close conversation")
        // The second click confirms the close dialog. Without it the status would stay OPEN.
        staff.click("Close")
        staff.waitFor("Closed")
        assertEquals("CLOSED", BackendStub.state.conversations.single().status)

        val app = AppHarness.launch(signedInAs = member, keepBackend = true)
        app.openSupport()
        app.waitFor("This conversation is closed.")
        assertTrue(app.has("Thanks, all sorted"))
        app.click("Start a new conversation")
        app.waitFor("Start a conversation")
        // Starting again does not reopen the old conversation. It adds a new OPEN one after the
        // CLOSED one, so the list keeps creation order.
        assertEquals(listOf("CLOSED", "OPEN"), BackendStub.state.conversations.map { it.status })
    }

    @Test
    fun fileThatIsNotPdfIsRefused() {
        val app = AppHarness.launch(signedInAs = member)
        app.openSupport()
        app.waitFor("Need help?")
        app.click("Start Conversation")
        app.waitFor("Start a conversation")
        app.clickIcon("Attach PDF")
        // A text file sent through the PDF picker must be refused on the device, so nothing
        // reaches the backend.
        app.pick(File.createTempFile("notes", ".txt").apply { writeText("not a pdf") })
        app.waitFor("Only PDF files can be attached.")
        assertTrue(BackendStub.state.messages.isEmpty())
    }

    @Test
    fun receivedPdfOpensThroughFileProvider() {
        // These few bytes only need the PDF header and end marker. The test compares them byte for
        // byte later.
        val pdf = "%PDF-1.4\n%%EOF\n".toByteArray()
        val app = AppHarness.launch(signedInAs = member, beforeStart = {
            val state = BackendStub.state
            val ravi = state.users.first { it.mobile == member.first }
            val conv = Conversation("conv-${state.next("conversation")}", ravi, now()).also { state.conversations += it }
            val anita = state.users.first { it.mobile == admin.first }
            state.messages += Message(state.next("message"), conv, anita, "FILE", "Your statement", Upload("statement.pdf", "application/pdf", pdf), now())
        })
        app.openSupport()
        app.waitFor("statement.pdf")
        app.click("statement.pdf")
        // The viewer is started with a plain startActivity on the application, not for a result,
        // so the test polls the application shadow.
        app.waitUntil("the viewer intent") { shadowOf(app.activity.application).peekNextStartedActivity() != null }
        val intent = shadowOf(app.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/pdf", intent.type)
        // The URI joins the provider authority, the support_files path name and the file name.
        assertEquals("content://com.example.hawk_wallet.fileprovider/support_files/statement.pdf", intent.data.toString())
        // The download must be copied into cacheDir/support_files before the viewer opens,
        // unchanged.
        assertArrayEquals(pdf, File(app.activity.cacheDir, "support_files/statement.pdf").readBytes())
    }
}
