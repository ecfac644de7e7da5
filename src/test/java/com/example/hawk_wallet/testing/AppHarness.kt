/*
 * Drives the real MainActivity under Robolectric for end-to-end UI tests. launch resets shared
 * state, can sign a user in through AuthRepository and store the session, and then builds the
 * activity. The instance methods find Compose semantics nodes across every window of that
 * activity, to read text, click and type. Several steps use reflection on private fields
 * (BackendStub's HttpServer, NetworkModule's cached clients, AndroidUiDispatcher's flags,
 * WindowManagerGlobal's view list) because these objects live for the whole JVM and would
 * otherwise carry state from one launch into the next. Every action ends with idle, and waitUntil
 * polls on wall-clock time for work done on other threads.
 */
package com.example.hawk_wallet.testing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.datastore.preferences.core.edit
import com.example.hawk_wallet.MainActivity
import com.example.hawk_wallet.data.local.SessionManager
import com.example.hawk_wallet.data.local.authDataStore
import com.example.hawk_wallet.data.remote.AppCompatibility
import com.example.hawk_wallet.data.remote.NetworkModule
import com.example.hawk_wallet.data.repository.ApiResult
import com.example.hawk_wallet.data.repository.AuthRepository
import com.example.hawk_wallet.stubs.BackendStub
import com.example.hawk_wallet.stubs.JvmKeyStore
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Starts the backend stand-in with its seed and MainActivity under Robolectric, each launch as a
 * fresh install would: no cached clients, nothing stored unless [signedInAs] asks for a session. The
 * device keystore is the in-memory stand-in.
 */
class AppHarness private constructor(val controller: ActivityController<MainActivity>) {
    /**
     * Read through the controller each time, so it always names the activity this harness built.
     */
    val activity: MainActivity get() = controller.get()

    companion object {
        val app: Application get() = RuntimeEnvironment.getApplication()

        /**
         * Runs [block] with the stand-in answering 503 to every request under [path] until [block]
         * calls its `recover` argument; the path answers normally again afterwards in any case.
         */
        fun failing(path: String, block: (recover: () -> Unit) -> Unit) {
            // BackendStub keeps its HttpServer in a private field, which is read by reflection.
            val server = BackendStub::class.java.getDeclaredField("server").apply { isAccessible = true }.get(BackendStub) as HttpServer
            // HttpServer routes each request to the longest matching context, so this one wins for
            // every path under path. The -1 means the reply has no body.
            server.createContext(path) { it.sendResponseHeaders(503, -1); it.close() }
            try {
                // recover removes the context early. The finally removes it again inside
                // runCatching, because removeContext throws when the context is already gone.
                block { server.removeContext(path) }
            } finally {
                runCatching { server.removeContext(path) }
            }
        }

        // The last harness built, kept across tests in this JVM so the next launch can destroy its
        // activity.
        private var current: AppHarness? = null

        /**
         * [signedInAs] = mobile to password of a seeded account, signed in through the app's own
         * AuthRepository and stored as the app stores it. [installedVersion] replaces the
         * manifest's versionName. [keepBackend] keeps the stand-in's state from the previous launch.
         * The previous launch's activity, of this test or an earlier one, is destroyed first, so
         * nothing of it keeps running. [beforeStart] runs just before the activity is created.
         */
        fun launch(
            signedInAs: Pair<String, String>? = null,
            installedVersion: String? = null,
            keepBackend: Boolean = false,
            beforeStart: () -> Unit = {},
        ): AppHarness {
            // Only an activity that is not yet destroyed is taken through pause, stop and destroy.
            // Failures are ignored so that a broken earlier launch can't block this one.
            current?.takeUnless { it.activity.isDestroyed }?.let { runCatching { it.controller.pause().stop().destroy() } }
            if (!keepBackend) BackendStub.start()
            JvmKeyStore.install()
            // The override is written into Robolectric's package info, so the app's own
            // getPackageInfo call returns it.
            installedVersion?.let { shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = it }
            // AppCompatibility is shared, so it is set on every launch. Without an override it
            // takes the manifest's versionName, or empty when that is null.
            AppCompatibility.installedVersionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
            // Clearing first makes the login below build its clients against the BackendStub that
            // is running now.
            resetClients()
            val sessionManager = SessionManager(app)
            runBlocking {
                // The auth store is wiped on every launch, so a session exists only when
                // signedInAs asks for one.
                app.authDataStore.edit { it.clear() }
                if (signedInAs != null) {
                    // A refused login makes the cast below throw, rather than letting the app
                    // launch signed out.
                    val login = AuthRepository(NetworkModule.provideAuthApi(sessionManager)).login(signedInAs.first, signedInAs.second)
                    val data = (login as ApiResult.Success).data
                    sessionManager.saveSession(data.access!!, data.refresh!!, data.user.name, data.user.role)
                }
            }
            // Cleared again so the app builds its own clients instead of reusing the ones the
            // login made.
            resetClients()
            rearmComposeDispatcher()
            beforeStart()
            // setup runs create, start, postCreate, resume and visible, so the screen is up when
            // launch returns. The harness is kept as current for the next launch.
            return AppHarness(Robolectric.buildActivity(MainActivity::class.java).setup()).also { current = it }
        }

        /**
         * Compose's main-thread dispatcher outlives a test, and Robolectric's reset of the main
         * looper between tests drops a callback it may have posted just then, after which it would
         * never dispatch again: clear its flags and post its callbacks anew.
         */
        private fun rearmComposeDispatcher() {
            val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            // Both flags are set to false so that the next dispatch and the next frame request
            // each post a callback again.
            listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach {
                AndroidUiDispatcher::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(dispatcher, false)
            }
            // Dispatching an empty Runnable makes the dispatcher post its trampoline callback.
            dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
            // The method is internal, so reflection reaches it by its JVM name with the module
            // suffix.
            AndroidUiDispatcher::class.java.getMethod("postFrameCallback\$ui_release", Choreographer.FrameCallback::class.java)
                .invoke(dispatcher, Choreographer.FrameCallback {})
        }

        // These are static fields, hence the null receiver. Nulling them makes NetworkModule's
        // next provider call build new instances.
        private fun resetClients() = listOf("retrofit", "anonymousRetrofit", "sessionRefresher").forEach {
            NetworkModule::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    /**
     * Lets queued work and frames run for [ms] of the main looper's clock, then measures and lays
     * out the Compose roots, which Robolectric, drawing nothing, would otherwise leave pending.
     */
    fun idle(ms: Long = 16) {
        val looper = shadowOf(Looper.getMainLooper())
        // Advances the looper clock by ms and runs whatever becomes due. The final idle also runs
        // any work posted during layout.
        looper.idleFor(Duration.ofMillis(ms))
        composeRoots().forEach { it.measureAndLayoutForTest() }
        looper.idle()
    }

    /** Runs the main looper, about as fast as real time, until [condition] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // A wall-clock deadline is used because network replies arrive on other threads, whatever
        // the looper clock says.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle(10)
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what; the screen shows ${texts()}")
            // Gives background threads real time to finish between looper passes.
            Thread.sleep(10)
        }
    }

    /**
     * Matches a whole text entry, not a substring.
     */
    fun waitFor(text: String, timeoutMs: Long = 15_000) = waitUntil("\"$text\"", timeoutMs) { text in texts() }

    /** Every text the screen shows (dialogs included), editable values too, in tree order. */
    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun has(text: String) = text in texts()

    /** Clicks the nearest clickable node around the [index]th one showing [text], then waits a frame. */
    fun click(text: String, index: Int = 0) {
        // index counts, in tree order, the nodes whose texts include text exactly, so 0 is the
        // first of them.
        var node: SemanticsNode? = nodes().filter { text in it.texts() }.getOrNull(index)
            ?: throw AssertionError("No \"$text\" #$index in ${texts()}")
        // Text usually sits on a child of the clickable node, so the loop walks up the parents
        // until one has OnClick.
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        val action = node?.config?.get(SemanticsActions.OnClick)?.action ?: throw AssertionError("\"$text\" is not clickable")
        action()
        idle()
    }

    /** Clicks the nearest clickable node around the icon described as [description], then waits a frame. */
    fun clickIcon(description: String) {
        // The content description must equal one whole entry of the node's list, and the first
        // such node in tree order is used.
        val icon = nodes().firstOrNull { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            ?: throw AssertionError("No icon \"$description\" on screen")
        generateSequence(icon) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /** Replaces the value of the text field labelled [label]. */
    fun type(label: String, value: String) {
        // A field qualifies when it accepts SetText and some node in its subtree, the field itself
        // included, shows the label.
        val field = nodes().firstOrNull { SemanticsActions.SetText in it.config && it.subtree().any { n -> label in n.texts() } }
            ?: throw AssertionError("No text field \"$label\" in ${texts()}")
        // SetText replaces the whole value rather than appending to it.
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        idle()
    }

    /**
     * The unmerged tree is used, so texts that merge into a parent can still be found on their own
     * nodes.
     */
    private fun nodes(): List<SemanticsNode> = composeRoots().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.subtree() }

    /**
     * Keeps only this activity's windows: its decor view, plus views such as dialogs whose context
     * unwraps to it.
     */
    private fun composeRoots(): List<ViewRootForTest> =
        rootViews().filter { it === activity.window.decorView || it.context.activity() === activity }.flatMap { composeRoots(it) }

    private fun rootViews(): List<View> {
        // WindowManagerGlobal keeps every root view in its private mViews list. A copy is returned
        // so the list can change while callers use it.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    private tailrec fun Context.activity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.activity()
        else -> null
    }

    /**
     * The depth-first search stops at a ViewRootForTest, so a Compose view's own children are
     * never searched.
     */
    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Each node comes before its children, which gives tree order.
     */
    private fun SemanticsNode.subtree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.subtree() }

    /**
     * Adds the editable value when there is one, so values typed into fields can be found as text.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)
}
