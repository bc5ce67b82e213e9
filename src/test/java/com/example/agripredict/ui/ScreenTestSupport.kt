/*
 * Gives the screen tests one base class: a compose rule hosting MainActivity, wrapped by a
 * TestWatcher so that setup runs before launch and cleanup runs after the activity ends. The
 * helpers find nodes by text, wait on them for up to ten seconds, scroll them into view when
 * needed, click them, and type into labelled fields. logIn registers a user and opens a session
 * through the app's own use case.
 */
package com.example.agripredict.ui

import android.net.ConnectivityManager
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.MainActivity
import com.example.agripredict.domain.usecase.OfflineRegisterUseCase
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf

/**
 * What the screen tests share: MainActivity under compose, started after [beforeStart] has seeded
 * the test's data, and a WorkManager as the manifest's start-up provider would give (Robolectric
 * starts no provider). Each test class runs in a JVM of its own (surefire reuseForks=false), so
 * WorkManager is initialised once, by the first test, and its work is cancelled after each test.
 * The device is offline: the screens schedule and cancel background sync, whose network constraint
 * then keeps it ENQUEUED, so no sync runs here (CloudSyncTest runs it).
 */
abstract class ScreenTest {
    /**
     * Read on every access, so it always gives the application of the test that is running.
     */
    val app: AgriPredictApplication get() = ApplicationProvider.getApplicationContext()
    val container get() = app.container
    /**
     * Launches MainActivity when its statement runs, which RuleChain places inside setUp.
     */
    val compose = createAndroidComposeRule<MainActivity>()

    /** Seeds what the activity finds when it starts. */
    protected open fun beforeStart(description: Description) {}

    protected open fun afterTest() {}

    private val setUp = object : TestWatcher() {
        override fun starting(description: Description) {
            // With no active network, the device is offline before anything starts.
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            // Initialised only once per JVM, because a second initialize call throws.
            if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
            beforeStart(description)
        }

        override fun finished(description: Description) {
            WorkManager.getInstance(app).run {
                // Waits on each result, so no work or finished record is left over for the next
                // test.
                cancelAllWork().result.get()
                pruneWork().result.get()
            }
            afterTest()
        }
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(setUp).around(compose)

    /** Registers [username] through the app's use case and opens its session; returns its id. */
    fun logIn(username: String = "awa", name: String = "Awa Issa", pin: String = "1234"): String = runBlocking {
        // Any result other than Success fails the test with a cast exception.
        val user = (container.offlineRegisterUseCase.execute(username, name, pin) as OfflineRegisterUseCase.Result.Success).user
        container.sessionPreferences.saveSession(user.id, name)
        user.id
    }

    fun str(id: Int, vararg args: Any) = app.getString(id, *args)

    /**
     * True for one or more matching nodes, so duplicates still count as shown.
     */
    fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Throws a timeout after ten seconds if the text never appears.
     */
    fun waitFor(text: String) = compose.waitUntil(10_000) { shown(text) }

    fun waitGone(text: String) = compose.waitUntil(10_000) { !shown(text) }

    /** The node showing [text] (as a part when [part]), scrolled into view when it is in a scrolling layout. */
    private fun inView(text: String, part: Boolean = false): SemanticsNodeInteraction {
        val scrolling = hasText(text, substring = part) and hasAnyAncestor(hasScrollAction())
        // performScrollTo fails when there is no scrolling ancestor, so it is called only when one
        // exists.
        if (compose.onAllNodes(scrolling).fetchSemanticsNodes().isNotEmpty()) compose.onNodeWithText(text, part).performScrollTo()
        return compose.onNodeWithText(text, part)
    }

    fun click(text: String) = inView(text).performClick()

    /** Types into the field labelled [label] (its label as a part of the shown one when [partOfLabel]). */
    fun type(label: Int, value: String, partOfLabel: Boolean = false) {
        // Clearing first makes the value replace the existing text rather than append to it; the
        // node is then looked up again to type.
        inView(str(label), partOfLabel).performTextClearance()
        compose.onNodeWithText(str(label), partOfLabel).performTextInput(value)
    }
}
