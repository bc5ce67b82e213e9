package com.example.agripredict.cloud

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import com.example.agripredict.BuildConfig
import com.example.agripredict.di.AppContainer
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
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val server = MockWebServer()
    private lateinit var container: AppContainer
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun setUp() {
        server.start()
        container = installCloudContainer(server)
    }

    @After
    fun tearDown() {
        server.shutdown()
        container.database.close()
    }

    private fun <T> eventually(read: suspend () -> T?): T? = runBlocking {
        var value = read()
        repeat(100) { if (value == null) { Thread.sleep(50); value = read() } }
        value
    }

    @Test
    fun fcmTokenIsStoredAndRegisteredAndAMessageBecomesAnAlertWithNotification() = runBlocking {
        seedUser(container)
        server.enqueue(json("""{"id":"t1","farmerId":"$USER_ID","deviceId":"$DEVICE_ID","platform":"android",
            "fcmToken":"tok","isActive":true,"lastSeenAt":"2025-01-01T00:00:00Z"}"""))
        val service = Robolectric.buildService(FcmPushService::class.java).create().get()

        service.onNewToken("tok")
        val registration = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS)!!
        service.onMessageReceived(
            RemoteMessage.Builder("agripredict").setMessageId("m-1")
                .setData(mapOf("title" to "Alerte", "body" to "Mildiou signalé", "zone" to "Niamey", "minGravite" to "0.8"))
                .build()
        )

        assertEquals("/api/farmers/$USER_ID/push-token", registration.path)
        assertTrue(registration.body.readUtf8().contains("\"fcmToken\":\"tok\""))
        assertEquals("tok", container.sessionPreferences.getFcmToken())
        assertTrue(eventually { container.sessionPreferences.getLastFcmTokenSyncAt().takeIf { it > 0 } } != null)
        val alert = eventually { container.alerteDao.getById("m-1") }!!
        assertTrue(alert.isPushNotification && !alert.isSmsAlert && !alert.isRead)
        assertEquals("Niamey" to 0.8f, alert.zone to alert.gravite)
        assertEquals("Alerte", shadowOf(notifications.single()).contentTitle)
    }

    /** An SMS-DELIVER PDU in UCS-2, so "[", "]" and "|" need no GSM escape. */
    private fun smsIntent(text: String): Intent {
        val pdu = ByteArrayOutputStream().apply {
            write(byteArrayOf(0x00, 0x04, 0x0B, 0x91.toByte(), 0x22, 0x97.toByte(), 0x00, 0x00, 0x00, 0xF0.toByte(), 0x00, 0x08))
            write(byteArrayOf(0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00))
            val body = text.toByteArray(Charsets.UTF_16BE)
            write(body.size)
            write(body)
        }.toByteArray()
        return Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(pdu) as Serializable)
            .putExtra("format", "3gpp")
    }

    private fun signedSms(timestamp: Long, nonce: String, signature: String? = null): Intent {
        val raw = "Niamey|${String.format(Locale.US, "%.1f", 0.8f)}|$timestamp|$nonce|Mildiou"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(BuildConfig.SMS_ALERT_SECRET.trim().toByteArray(), "HmacSHA256"))
        val valid = mac.doFinal(raw.toByteArray()).joinToString("") { "%02x".format(it) }.take(12)
        return smsIntent("[AGRI-227]Niamey|0.8|$timestamp|$nonce|Mildiou|${signature ?: valid}")
    }

    @Test
    fun signedSmsIsStoredAndNotifiedWhileBadSignatureStaleTimestampAndReplayAreRefused() {
        val now = System.currentTimeMillis() / 1000
        val receiver = SmsAlertReceiver()

        receiver.onReceive(app, signedSms(now, "n1"))
        val alert = eventually { container.alerteDao.getById("sms-n1-$now") }!!
        receiver.onReceive(app, signedSms(now, "n2", signature = "000000000000"))
        receiver.onReceive(app, signedSms(now - 3600, "n3"))
        receiver.onReceive(app, signedSms(now, "n1"))
        Thread.sleep(300)

        assertTrue(alert.isSmsAlert && !alert.isPushNotification)
        assertEquals("Mildiou" to now * 1000, alert.message to alert.dateEmission)
        assertNull(runBlocking { container.alerteDao.getById("sms-n2-$now") })
        assertNull(runBlocking { container.alerteDao.getById("sms-n3-${now - 3600}") })
        assertEquals(1, notifications.size)
    }

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test
    fun modelIsInstalledOnChecksumMatchAndRefusedAfterThreeMismatches() = runBlocking {
        val model = "model v2".toByteArray()
        val url = server.url("/models/model.tflite").toString()
        repeat(4) { server.enqueue(MockResponse().setBody(Buffer().write(model))) }
        val manager = container.modelManager

        assertTrue(manager.downloadAndInstallModel("2.0", url, sha256(model)))
        assertFalse(manager.downloadAndInstallModel("3.0", url, sha256("other".toByteArray())))

        assertEquals(4, server.requestCount)
        assertEquals("2.0", manager.getCurrentModelVersion())
        assertTrue(File(app.filesDir, "model.tflite").readBytes().contentEquals(model))
    }
}
