/*
 * Drives the account flows through MainActivity's Compose screens. These are offline registration,
 * PIN login and logout with periodic sync started and stopped, phone verification that links the
 * account to the cloud, PIN reset by OTP, profile edits, and the About page. A MockWebServer
 * dispatcher plays the OTP backend and records each request path with its body. Before each test,
 * beforeStart clears the session, starts the server and installs a container aimed at it. It then
 * logs in the user that LOGGED_IN lists for that test's name.
 */
package com.example.agripredict.ui

import androidx.compose.ui.test.onNodeWithText
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.agripredict.R
import com.example.agripredict.cloud.installCloudContainer
import com.example.agripredict.domain.usecase.OfflineRegisterUseCase
import com.example.agripredict.domain.util.PinHasher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account jobs, driven through MainActivity's screens. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest : ScreenTest() {
    /** A fake cloud: OTP 123456 is the only valid code; it answers for farmer FARMER. */
    private val requests = mutableListOf<String>()
    /**
     * Replies are chosen by path suffix. verify-otp succeeds only when the body holds "123456" in
     * quotes, and any other path gets a 404.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body is read once here, because reading it consumes the buffer.
                val body = request.body.readUtf8()
                // The dispatcher runs on the server's threads while the test reads requests, so
                // both sides lock the list.
                synchronized(requests) { requests += "${request.path} $body" }
                val json = when {
                    request.path!!.endsWith("request-otp") -> """{"message":"ok"}"""
                    request.path!!.endsWith("verify-otp") && "\"123456\"" in body ->
                        """{"success":true,"action":"existing_account","token":"t1"}"""
                    request.path!!.endsWith("verify-otp") -> """{"success":false}"""
                    request.path!!.endsWith("confirm-action") ->
                        """{"farmer_uuid":"$FARMER","message":"ok","is_new_account":false}"""
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setHeader("Content-Type", "application/json").setBody(json)
            }
        }
    }

    /** Each test starts logged out (the session store outlives one test's application), with the fake cloud. */
    override fun beforeStart(description: Description) {
        // The session store outlives a single test's application, so it is cleared before any
        // screen appears.
        runBlocking { container.sessionPreferences.clearSession() }
        server.start()
        installCloudContainer(server)
        // Login happens only after the server and container are in place, and only for tests named
        // in LOGGED_IN.
        LOGGED_IN[description.methodName]?.let { (username, name) -> logIn(username, name) }
    }

    override fun afterTest() = server.shutdown()

    /**
     * Goes through the register form, skips the parcel step, and returns once the greeting with
     * the name is shown.
     */
    private fun register(username: String, name: String, pin: String) {
        click(str(R.string.auth_register))
        type(R.string.auth_username, username)
        type(R.string.auth_full_name, name)
        type(R.string.auth_pin, pin)
        click(str(R.string.auth_register_action))
        waitFor(str(R.string.parcelle_skip))
        click(str(R.string.parcelle_skip))
        waitFor(str(R.string.home_greeting, name))
    }

    private fun user(username: String) = runBlocking { container.database.userDao().getByUsername(username)!! }

    /** States of SyncWorker's periodic unique work. */
    private fun periodicSync() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("AgriPredict_SyncWorker").get().map { it.state }

    @Test
    fun registrationStoresHashedPinOpensSessionAndStartsSync() {
        register("awa", "Awa Issa", "1234")
        val user = user("awa")
        assertEquals("Awa Issa", user.nomPrenom)
        // The stored value is not the PIN itself, but PinHasher still verifies it against the PIN.
        assertNotEquals("1234", user.pinHash)
        assertTrue(PinHasher.verify("1234", user.pinHash))
        assertEquals(user.id, runBlocking { container.sessionPreferences.getUserId() })
        assertTrue(container.syncScheduler.isActive())
        assertEquals(listOf(WorkInfo.State.ENQUEUED), periodicSync())
    }

    @Test
    fun loginChecksPinAndLogoutReturnsToLoginAndStopsSync() {
        // The user is created directly, so only the login screen is tested here.
        runBlocking { container.offlineRegisterUseCase.execute("moussa", "Moussa Ali", "4321") }
        type(R.string.auth_username, "moussa")
        // 1111 is not the registered 4321, so the login fails, no session opens and no sync work
        // is enqueued.
        type(R.string.auth_pin, "1111")
        click(str(R.string.auth_login))
        waitFor(str(R.string.auth_login_failed))
        assertFalse(runBlocking { container.sessionPreferences.isLoggedIn.first() })
        assertTrue(periodicSync().isEmpty())

        type(R.string.auth_pin, "4321")
        click(str(R.string.auth_login))
        waitFor(str(R.string.home_greeting, "Moussa Ali"))
        assertTrue(container.syncScheduler.isActive())
        assertEquals(listOf(WorkInfo.State.ENQUEUED), periodicSync())

        click(str(R.string.auth_logout))
        waitFor(str(R.string.auth_login_title))
        assertFalse(runBlocking { container.sessionPreferences.isLoggedIn.first() })
        assertFalse(container.syncScheduler.isActive())
        // Logout cancels the periodic work rather than removing it, so its entries remain as
        // CANCELLED.
        assertTrue(periodicSync().all { it == WorkInfo.State.CANCELLED })
    }

    @Test
    fun phoneVerificationLinksAccountToCloud() {
        waitFor(str(R.string.home_greeting, "Fati Moussa"))
        click(str(R.string.nav_profile))
        click(str(R.string.phone_title))
        // The local number is typed without a prefix, and the recorded request-otp body carries it
        // with the country prefix added.
        type(R.string.phone_number, "90123456")
        click(str(R.string.phone_send_code))
        waitFor(str(R.string.phone_code_sent))
        type(R.string.phone_code, "123456")
        click(str(R.string.phone_verify))
        waitFor(str(R.string.profile_change_pin))

        assertTrue(synchronized(requests) { requests.any { it.contains("request-otp") && it.contains("+22790123456") } })
        val status = runBlocking { container.database.syncStatusDao().get()!! }
        assertTrue(status.canSyncToCloud)
        // After confirm-action, FARMER replaces the local user id in the user row, in the sync
        // status and in the session.
        assertEquals(FARMER, status.cloudUuid)
        assertEquals(FARMER, runBlocking { container.sessionPreferences.getUserId() })
        assertEquals("+22790123456", user("fati").telephone)
        assertEquals(FARMER, user("fati").id)
    }

    @Test
    fun pinResetByOtpLetsTheNewPinLogIn() {
        val registered = runBlocking {
            container.offlineRegisterUseCase.execute("ali", "Ali Sani", "1357") as OfflineRegisterUseCase.Result.Success
        }
        // The phone number is stored first, so the reset screen can find the account by number.
        runBlocking { container.database.userDao().update(registered.user.copy(telephone = "+22791000001")) }
        click(str(R.string.auth_forgot_pin))
        type(R.string.phone_number, "91000001")
        click(str(R.string.phone_send_code))
        waitFor(str(R.string.phone_code_sent))
        type(R.string.phone_code, "123456")
        // The new PIN is entered on the same screen, before the code is verified.
        type(R.string.pin_new, "8642")
        type(R.string.pin_confirm, "8642")
        click(str(R.string.phone_verify))
        waitFor(str(R.string.auth_login_title))
        type(R.string.auth_username, "ali")
        type(R.string.auth_pin, "8642")
        click(str(R.string.auth_login))
        waitFor(str(R.string.home_greeting, "Ali Sani"))
    }

    @Test
    fun profileUpdatesNameAndChangesPinOnlyWithCurrentPin() {
        waitFor(str(R.string.home_greeting, "Awa Issa"))
        click(str(R.string.nav_profile))
        type(R.string.auth_full_name, "Awa Traoré")
        click(str(R.string.profile_save))
        waitFor(str(R.string.profile_saved))
        assertEquals("Awa Traoré", user("awa").nomPrenom)

        type(R.string.pin_current, "0000")
        type(R.string.pin_new, "9999")
        type(R.string.pin_confirm, "9999")
        click(str(R.string.profile_change_pin))
        waitFor(str(R.string.pin_wrong_current))
        // The wrong current PIN leaves the stored hash unchanged.
        assertTrue(PinHasher.verify("1234", user("awa").pinHash))

        // The new and confirm fields keep 9999 from before, so only the current PIN is typed
        // again.
        type(R.string.pin_current, "1234")
        click(str(R.string.profile_change_pin))
        waitFor(str(R.string.pin_changed))
        assertTrue(PinHasher.verify("9999", user("awa").pinHash))
    }

    @Test
    fun aboutShowsItsSections() {
        waitFor(str(R.string.home_greeting, "Awa Issa"))
        click(str(R.string.nav_about))
        waitFor(str(R.string.about_description))
        listOf(R.string.about_project_title, R.string.about_author_title, R.string.about_tech_title, R.string.about_ai_title)
            .forEach { compose.onNodeWithText(str(it)).assertExists() }
        compose.onNodeWithText("Kotlin").assertExists()
    }

    private companion object {
        /**
         * The farmer UUID that the fake confirm-action returns, which becomes the linked user's
         * id.
         */
        const val FARMER = "6f1c2d3e-4a5b-4c6d-8e9f-0a1b2c3d4e5f"

        /** Tests that start logged in (username to name; PIN 1234), seeded as ParcelleScreensTest does. */
        val LOGGED_IN = mapOf(
            "phoneVerificationLinksAccountToCloud" to ("fati" to "Fati Moussa"),
            "profileUpdatesNameAndChangesPinOnlyWithCurrentPin" to ("awa" to "Awa Issa"),
            "aboutShowsItsSections" to ("awa" to "Awa Issa")
        )
    }
}
