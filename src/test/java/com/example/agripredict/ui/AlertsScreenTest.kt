/*
 * Checks the alerts screen end to end in a Robolectric-hosted MainActivity, with a user logged in
 * before the activity starts. Alerts are either written straight into the alert DAO by store or
 * delivered through the push service. The tests then read order and badges from the screen's
 * semantics tree, and read flags from the DAO. shownOrder sorts the alerts that are on screen by
 * their top edge, so layout decides the order rather than list index.
 */
package com.example.agripredict.ui

import android.Manifest
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.example.agripredict.R
import com.example.agripredict.data.local.entity.AlerteEntity
import com.example.agripredict.data.local.entity.SyncStatusEntity
import com.example.agripredict.service.FcmPushService
import com.example.agripredict.sync.SyncStatus
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The alerts screen, driven through MainActivity by a logged-in user. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h914dp")
class AlertsScreenTest : ScreenTest() {
    /**
     * Runs before the activity launches, so the screen opens with a session already present.
     */
    override fun beforeStart(description: Description) {
        logIn()
    }

    /**
     * Writes an unread, synced alert whose message is "Alerte <zone>". hoursAgo is subtracted as
     * hours in milliseconds, so 3 gives now minus 10,800,000. The alert is a push alert unless sms
     * is true, and it is never both.
     */
    private fun store(id: String, zone: String, gravite: Float, hoursAgo: Int, sms: Boolean = false) = runBlocking {
        container.alerteDao.insert(
            AlerteEntity(
                id, "Alerte $zone", zone, gravite, System.currentTimeMillis() - hoursAgo * 3_600_000L, null, null,
                SyncStatus.SYNCED, isPushNotification = !sms, isSmsAlert = sms, campaignId = null, isRead = false
            )
        )
    }

    /**
     * The entry is awaited before the click because click needs exactly one matching node and
     * fails if none is composed yet.
     */
    private fun openAlerts() {
        waitFor(str(R.string.nav_alerts))
        click(str(R.string.nav_alerts))
    }

    /** Messages on screen, top to bottom. */
    private fun shownOrder(vararg zones: String): List<String> =
        zones.map { "Alerte $it" }
            .filter { shown(it) }
            .sortedBy { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }

    @Test
    fun sortsByEachOptionAndFiltersByGravity() {
        // Each option gives a distinct order here. Newest first is Maradi, Agadez, Zinder. Gravity
        // descending is Agadez 0.9, Zinder 0.5, Maradi 0.2. Zone order is alphabetical.
        store("a", "Zinder", 0.5f, hoursAgo = 3)
        store("b", "Agadez", 0.9f, hoursAgo = 2)
        store("c", "Maradi", 0.2f, hoursAgo = 1)
        openAlerts()
        waitFor("Alerte Zinder")
        val zones = arrayOf("Zinder", "Agadez", "Maradi")
        // The default order is newest first, the same as the date option.
        assertEquals(listOf("Alerte Maradi", "Alerte Agadez", "Alerte Zinder"), shownOrder(*zones))
        for ((option, order) in listOf(
            R.string.alerts_sort_gravity to listOf("Agadez", "Zinder", "Maradi"),
            R.string.alerts_sort_zone to listOf("Agadez", "Maradi", "Zinder"),
            R.string.alerts_sort_date to listOf("Maradi", "Agadez", "Zinder")
        )) {
            // The sort menu is reopened from its icon for every option.
            compose.onNodeWithContentDescription(str(R.string.alerts_sort_by)).performClick()
            click(str(option))
            compose.waitForIdle()
            assertEquals(order.map { "Alerte $it" }, shownOrder(*zones))
        }

        // The filters run after the date sort was chosen last, so "all" expects newest first; each
        // gravity level keeps exactly one of the three alerts.
        for ((filter, shown) in listOf(
            R.string.alerts_high to listOf("Agadez"),
            R.string.alerts_medium to listOf("Zinder"),
            R.string.alerts_low to listOf("Maradi"),
            R.string.alerts_filter_all to listOf("Maradi", "Agadez", "Zinder")
        )) {
            click(str(filter))
            compose.waitForIdle()
            assertEquals(shown.map { "Alerte $it" }, shownOrder(*zones))
        }
    }

    @Test
    fun pushAndSmsAlertsShowTheirBadgeAndATapMarksRead() {
        // The push goes through the real messaging service. The test later looks the alert up as
        // "push-1", so it expects the service to store it under the message id.
        Robolectric.buildService(FcmPushService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("agripredict").setMessageId("push-1")
                .setData(mapOf("body" to "Alerte Dosso", "zone" to "Dosso", "minGravite" to "0.8")).build()
        )
        store("sms-1", "Tahoua", 0.6f, hoursAgo = 1, sms = true)
        openAlerts()
        waitFor("Alerte Dosso")

        val push = str(R.string.alerts_push_badge)
        val sms = str(R.string.alerts_sms_badge)
        // Each alert carries only its own badge: the push badge for Dosso and the SMS badge for
        // Tahoua.
        compose.onNode(hasText("Alerte Dosso") and hasText(push)).assertExists()
        compose.onNode(hasText("Alerte Dosso") and hasText(sms)).assertDoesNotExist()
        compose.onNode(hasText("Alerte Tahoua") and hasText(sms)).assertExists()
        compose.onNode(hasText("Alerte Tahoua") and hasText(push)).assertDoesNotExist()

        click("Alerte Tahoua")
        // Marking an alert read is asynchronous, so the DAO is polled; the push alert must stay
        // unread, showing that a tap changes only the tapped alert.
        compose.waitUntil(10_000) { runBlocking { container.alerteDao.getById("sms-1")!!.isRead } }
        assertFalse(runBlocking { container.alerteDao.getById("push-1")!!.isRead })
    }

    @Test
    fun notificationPermissionIsAskedBeforeSms() {
        val activity = shadowOf(compose.activity)
        // On start the activity asks for the notification permission alone.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, activity.lastRequestedPermission.requestedPermissions.single())

        // Reporting that request as denied (-1) still leads to the SMS permission request, so SMS
        // is always asked second, whatever the first answer.
        compose.activity.onRequestPermissionsResult(1201, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(-1))
        assertEquals(Manifest.permission.RECEIVE_SMS, activity.lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun verificationPromptWhileNotLinked() {
        // The logged-in user is not linked to the cloud yet, so the footer reminder appears.
        openAlerts()
        waitFor(str(R.string.phone_verify_footer_reminder))
        // "Later" hides the prompt for this visit only. After going back and reopening, the verify
        // button is there again and leads to the code-sending screen.
        click(str(R.string.phone_verify_later))
        compose.onNodeWithText(str(R.string.phone_verify_now)).assertDoesNotExist()

        compose.onNodeWithContentDescription(str(R.string.back)).performClick()
        openAlerts()
        waitFor(str(R.string.phone_verify_now))
        click(str(R.string.phone_verify_now))
        waitFor(str(R.string.phone_send_code))

        // Marking the device as linked while the verification screen is open makes the prompt
        // disappear on return to the alerts list.
        runBlocking {
            container.database.syncStatusDao()
                .insertOrUpdate(SyncStatusEntity(canSyncToCloud = true, deviceUuid = "d1", linkedToCloud = true))
        }
        compose.onNodeWithContentDescription(str(R.string.back)).performClick()
        waitFor(str(R.string.alerts_filter_all))
        waitGone(str(R.string.phone_verify_now))
    }
}
