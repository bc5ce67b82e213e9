/*
 * Tests three background entry points against the fake cloud: the FCM service, the SMS alert
 * receiver and the model download. The FCM test covers token registration and incoming messages,
 * and the SMS test covers the signature, age and replay checks. The download test covers checksum
 * retries. Each path finishes its work on another thread, so the helpers wait for it in different
 * ways. storedAlert suspends on the alert DAO's flow, awaitNotifications polls the notification
 * shadow, and awaitLog watches Robolectric's log stream. CloudRule gives each test a fresh server
 * and container.
 */
package com.example.agripredict.cloud

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Telephony
import com.example.agripredict.BuildConfig
import com.example.agripredict.MainActivity
import com.example.agripredict.service.FcmPushService
import com.example.agripredict.service.SmsAlertReceiver
import com.google.firebase.messaging.RemoteMessage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.Serializable
import java.security.MessageDigest
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import java.io.OutputStream
import java.io.PrintStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.LockSupport
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @get:Rule
    val cloud = CloudRule()
    private val server get() = cloud.server
    private val container get() = cloud.container
    /**
     * Read through the shadow on each access, so the list includes every notification posted since
     * the last read.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** The alert [id] once the app has stored it (its insert runs in the background). */
    private fun storedAlert(id: String) = runBlocking {
        // The flow's first suspends until an emitted list holds the id. The timeout makes a
        // missing alert fail after 10 s instead of hanging the test.
        withTimeout(10_000) { container.alerteDao.observeAll().first { list -> list.any { it.id == id } } }.first { it.id == id }
    }

    /**
     * Waits until [count] notifications are shown. The notification manager tells nothing when one
     * is posted, so it is read every few milliseconds, for 10 s at most.
     */
    private fun awaitNotifications(count: Int) {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        // The loop checks every 5 ms and stops once at least count notifications are shown or the
        // deadline passes. The assertion then reports the real count if time ran out.
        while (notifications.size < count && System.nanoTime() < deadline) LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(5))
        assertEquals(count, notifications.size)
    }

    /** Runs [action], then waits for Robolectric's log to record [text]: the end of a path that leaves no other trace. */
    private fun awaitLog(text: String, action: () -> Unit) {
        val logged = CountDownLatch(1)
        // Only println(String) is overridden, so the latch counts down on the first logged line
        // that contains text.
        ShadowLog.stream = object : PrintStream(OutputStream.nullOutputStream()) {
            override fun println(line: String?) {
                if (line?.contains(text) == true) logged.countDown()
            }
        }
        try {
            action()
            assertTrue("not logged: $text", logged.await(10, TimeUnit.SECONDS))
        } finally {
            // Reset in finally, so a failed wait does not leave this stream in place for later
            // tests.
            ShadowLog.stream = null
        }
    }

    @Test
    fun fcmTokenIsStoredAndRegisteredAndAMessageBecomesAnAlertWithNotification() = runBlocking {
        seedUser(container)
        // This queued reply answers the push-token registration that onNewToken sends.
        server.enqueue(json("""{"id":"t1","farmerId":"$USER_ID","deviceId":"$DEVICE_ID","platform":"android",
            "fcmToken":"tok","isActive":true,"lastSeenAt":"2025-01-01T00:00:00Z"}"""))
        val service = Robolectric.buildService(FcmPushService::class.java).create().get()

        service.onNewToken("tok")
        // Blocks for up to 5 s; the !! fails the test if no request arrived.
        val registration = server.takeRequest(5, TimeUnit.SECONDS)!!
        // The string data fields become the alert's zone and a float gravity, so "0.8" is checked
        // as 0.8f.
        service.onMessageReceived(
            RemoteMessage.Builder("agripredict").setMessageId("m-1")
                .setData(mapOf("title" to "Alerte", "body" to "Mildiou signalé", "zone" to "Niamey", "minGravite" to "0.8"))
                .build()
        )

        assertEquals("/api/farmers/$USER_ID/push-token", registration.path)
        assertTrue(registration.body.readUtf8().contains("\"fcmToken\":\"tok\""))
        assertEquals("tok", container.sessionPreferences.getFcmToken())
        // The session store's flows emit on each change: the first one with a sync time ends the registration.
        withTimeout(10_000) { container.sessionPreferences.userId.first { container.sessionPreferences.getLastFcmTokenSyncAt() > 0 } }
        val alert = storedAlert("m-1")
        assertTrue(alert.isPushNotification && !alert.isSmsAlert && !alert.isRead)
        assertEquals("Niamey" to 0.8f, alert.zone to alert.gravite)
        assertEquals("Alerte", shadowOf(notifications.single()).contentTitle)

        Thread.sleep(2)
        // A message with only a body, and no title, still becomes a second alert and a second
        // notification.
        service.onMessageReceived(RemoteMessage.Builder("agripredict").setMessageId("m-2").setData(mapOf("body" to "Rouille")).build())
        assertEquals(2, notifications.size)
        storedAlert("m-2")
        // Each tap opens the app, whichever notification was tapped before.
        notifications.forEach {
            // nextStartedActivity takes started intents in order, so each send must start
            // MainActivity again.
            it.contentIntent.send()
            assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    /** An SMS-DELIVER PDU in UCS-2, so "[", "]" and "|" need no GSM escape. */
    private fun smsIntent(text: String): Intent {
        // The header bytes are fixed. After them comes the body length as a single byte, then the
        // body. write(Int) keeps only the low 8 bits, so the body must be at most 255 bytes.
        val pdu = ByteArrayOutputStream().apply {
            write(byteArrayOf(0x00, 0x04, 0x0B, 0x91.toByte(), 0x22, 0x97.toByte(), 0x00, 0x00, 0x00, 0xF0.toByte(), 0x00, 0x08))
            write(byteArrayOf(0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00))
            // UTF-16BE uses two bytes per character here, so a 40-character message gives a length
            // byte of 80.
            val body = text.toByteArray(Charsets.UTF_16BE)
            write(body.size)
            write(body)
        }.toByteArray()
        // The PDUs go in the "pdus" extra and the encoding in "format", which is where Telephony's
        // getMessagesFromIntent reads them.
        return Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(pdu) as Serializable)
            .putExtra("format", "3gpp")
    }

    private fun signedSms(timestamp: Long, nonce: String, signature: String? = null): Intent {
        // The signed text is zone|gravity|timestamp|nonce|message. The gravity is formatted under
        // Locale.US to one decimal, so 0.8f gives "0.8" even where the default locale uses a
        // decimal comma.
        val raw = "Niamey|${String.format(Locale.US, "%.1f", 0.8f)}|$timestamp|$nonce|Mildiou"
        val mac = Mac.getInstance("HmacSHA256")
        // The key is the build's SMS secret with whitespace trimmed, taken as bytes.
        mac.init(SecretKeySpec(BuildConfig.SMS_ALERT_SECRET.trim().toByteArray(), "HmacSHA256"))
        // The HMAC is written as lowercase hex and cut to its first 12 characters, which is 6
        // bytes. Passing signature replaces this value to test refusal.
        val valid = mac.doFinal(raw.toByteArray()).joinToString("") { "%02x".format(it) }.take(12)
        // The SMS text is the prefix, then the signed fields, then the signature as the last
        // field.
        return smsIntent("[AGRI-227]Niamey|0.8|$timestamp|$nonce|Mildiou|${signature ?: valid}")
    }

    @Test
    fun signedSmsIsStoredAndNotifiedWhileBadSignatureStaleTimestampAndReplayAreRefused() {
        // In seconds. The stored alert's id is sms-nonce-timestamp, and its dateEmission is this
        // value times 1000.
        val now = System.currentTimeMillis() / 1000
        // The manifest's receiver, as the system delivers SMS to it.
        val receiver = shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<SmsAlertReceiver>().single()
        fun receive(sms: Intent) {
            app.sendBroadcast(sms)
            // Running the main looper until idle makes the receiver's onReceive run before receive
            // returns.
            shadowOf(Looper.getMainLooper()).idle()
        }

        receive(signedSms(now, "n1"))
        // The broadcast stays open until the alert is stored and notified.
        assertTrue(shadowOf(receiver).wentAsync())
        val alert = storedAlert("sms-n1-$now")
        awaitNotifications(1)
        // Refused before any background work: nothing is left to wait for.
        receive(signedSms(now, "n2", signature = "000000000000"))
        // A timestamp one hour old is refused as too old.
        receive(signedSms(now - 3600, "n3"))
        // Reusing nonce n1 is refused as a replay. That leaves neither a row nor a notification,
        // so the test waits for the log line instead.
        awaitLog("anti-rejeu") { receive(signedSms(now, "n1")) }

        assertTrue(alert.isSmsAlert && !alert.isPushNotification)
        assertEquals("Mildiou" to now * 1000, alert.message to alert.dateEmission)
        // Refused messages use the same id pattern, and no row exists for either of them.
        assertNull(runBlocking { container.alerteDao.getById("sms-n2-$now") })
        assertNull(runBlocking { container.alerteDao.getById("sms-n3-${now - 3600}") })
        assertEquals(1, notifications.size)
    }

    /**
     * A lowercase hex SHA-256 digest, the form passed to downloadAndInstallModel as the expected
     * checksum.
     */
    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test
    fun modelIsInstalledOnChecksumMatchAndRefusedAfterThreeMismatches() = runBlocking {
        val model = "model v2".toByteArray()
        val url = server.url("/models/model.tflite").toString()
        // Four identical replies are queued: one for the install that succeeds, and three for the
        // attempts that fail. A request count of exactly 4 shows three tries, then refusal.
        repeat(4) { server.enqueue(MockResponse().setBody(Buffer().write(model))) }
        val manager = container.modelManager

        assertTrue(manager.downloadAndInstallModel("2.0", url, sha256(model)))
        // The expected hash is that of "other", so it never matches the bytes served and every
        // attempt fails the check.
        assertFalse(manager.downloadAndInstallModel("3.0", url, sha256("other".toByteArray())))

        assertEquals(4, server.requestCount)
        // The refused install leaves both the version and the model file from the last good
        // install.
        assertEquals("2.0", manager.getCurrentModelVersion())
        assertTrue(File(app.filesDir, "model.tflite").readBytes().contentEquals(model))
    }
}
