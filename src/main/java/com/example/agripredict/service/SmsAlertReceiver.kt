/*
 * Turns incoming SMS broadcasts into stored, notified alerts. The body parts are joined, a
 * trial-account notice is stripped, mis-decoded characters are repaired, and the text after the
 * marker is parsed as zone|gravite|timestamp|nonce|message|signature. Stale timestamps and HMAC
 * mismatches are rejected synchronously, before goAsync is called. Accepted alerts are inserted
 * through the application's DAO on an IO coroutine and announced with a system notification; the
 * pending broadcast result is finished when that coroutine completes.
 */
package com.example.agripredict.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SmsMessage
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.BuildConfig
import com.example.agripredict.MainActivity
import com.example.agripredict.R
import com.example.agripredict.data.local.entity.AlerteEntity
import com.example.agripredict.sync.SyncStatus
import java.security.MessageDigest
import java.text.Normalizer
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receiver SMS mobile -> alertes app.
 */
class SmsAlertReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "SmsAlertReceiver"
        private const val ALERT_PREFIX = "[AGRI-227]"
        /**
         * The signature is the HMAC-SHA256 digest truncated to 12 hex characters, which is 6 bytes
         * of the 32-byte digest.
         */
        private const val SIGNATURE_HEX_LENGTH = 12
        private const val CHANNEL_ID = "agripredict_alerts"
        /**
         * Accepted distance in either direction between the SMS timestamp and the device clock, in
         * seconds (10 minutes).
         */
        private const val MAX_CLOCK_SKEW_SECONDS = 600L
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return

        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)
        if (messages.isEmpty()) return

        // Concatene les parties d'un SMS long.
        val rawBody = messages.joinToString(separator = "") { msg: SmsMessage ->
            msg.displayMessageBody ?: ""
        }.trim()
        logDebug("SMS raw=\"$rawBody\"")
        // The prefix is stripped before the characters are repaired, and both happen before the
        // marker search, so a marker that arrives as mis-decoded characters is still found.
        val normalizedBody = normalizeCorruptedGsm(stripTwilioTrialPrefix(rawBody))
        val markerIndex = normalizedBody.indexOf(ALERT_PREFIX)
        logDebug("SMS normalized=\"$normalizedBody\" | markerIndex=$markerIndex")
        // Without the marker the SMS is not an alert and is ignored silently.
        if (markerIndex < 0) return

        // Any text before the marker is dropped. For example "hi [AGRI-227]Z|0.5|…" yields
        // "Z|0.5|…".
        val payloadString = normalizedBody
            .substring(markerIndex)
            .removePrefix(ALERT_PREFIX)
        val payload = parsePayload(payloadString)
        if (payload == null) {
            Log.w(TAG, "SMS marque ignore: payload invalide")
            return
        }
        logDebug(
            "SMS parsed zone=\"${payload.zone}\" gravite=${payload.gravite} timestamp=${payload.timestamp} nonce=\"${payload.nonce}\" signature=\"${payload.signature}\""
        )
        logDebug("SMS secret fingerprint=${secretFingerprint()}")
        if (!isTimestampFresh(payload.timestamp)) {
            Log.w(TAG, "SMS marque ignore: timestamp expire ou incoherent")
            return
        }
        if (!isValidSignature(payload)) {
            Log.w(TAG, "SMS marque ignore: signature HMAC invalide")
            return
        }

        // The payload timestamp is in seconds, while the entity stores milliseconds: 1200 becomes
        // 1,200,000.
        val parsedEpochMs = payload.timestamp * 1000L
        // A redelivered or replayed SMS with the same nonce and timestamp produces the same id, so
        // the lookup below skips it.
        val syntheticId = "sms-${payload.nonce}-${payload.timestamp}"

        // Keeps the broadcast, and so the process, alive until the alert is stored and notified.
        val pendingResult = goAsync()
        // invokeOnCompletion finishes the broadcast on every path: early returns, success, and
        // failures already swallowed by runCatching.
        CoroutineScope(Dispatchers.IO).launch {
            val app = context.applicationContext as? AgriPredictApplication
            if (app == null) {
                Log.w(TAG, "Application context introuvable pour insertion SMS")
                return@launch
            }

            val alerteDao = app.container.alerteDao
            val existing = alerteDao.getById(syntheticId)
            if (existing != null) {
                Log.i(TAG, "SMS deja traite (anti-rejeu): $syntheticId")
                return@launch
            }

            // The insert runs before the notification, so a failed insert is logged and no
            // notification is shown.
            runCatching {
                val entity = AlerteEntity(
                    id = syntheticId,
                    message = payload.message,
                    zone = payload.zone,
                    gravite = payload.gravite,
                    dateEmission = parsedEpochMs,
                    dateExpiration = null,
                    maladieId = null,
                    syncStatus = SyncStatus.SYNCED,
                    isPushNotification = false,
                    isSmsAlert = true,
                    campaignId = null,
                    isRead = false
                )

                alerteDao.insert(entity)

                // Notification systeme visible meme si l'app est fermee.
                showSystemNotification(
                    context = context,
                    title = context.getString(R.string.sms_alert_notification_title),
                    body = payload.message
                )
            }.onFailure { t ->
                Log.e(TAG, "Erreur insertion alerte SMS: ${t.message}", t)
            }
        }.invokeOnCompletion { pendingResult.finish() }
    }

    /**
     * The first four fields are fixed and the last is the signature. Everything in between is
     * rejoined with "|", so the message may contain pipes. For example
     * "Z|0.8|1200|n1|rain|wind|ab12" gives message "rain|wind". Fewer than six fields, a
     * non-numeric gravite or timestamp, or a blank required field returns null.
     */
    private fun parsePayload(payload: String): ParsedSmsAlert? {
        val parts = payload.split("|")
        if (parts.size < 6) return null

        val zone = parts[0].trim()
        val gravite = parts[1].toFloatOrNull() ?: return null
        val timestamp = parts[2].toLongOrNull() ?: return null
        val nonce = parts[3].trim()
        val signature = parts.last().trim().lowercase(Locale.ROOT)
        val messageStartIndex = 4
        val message = parts
            .subList(messageStartIndex, parts.size - 1)
            .joinToString("|")
            .trim()
        if (zone.isBlank() || nonce.isBlank() || signature.isBlank() || message.isBlank()) return null

        return ParsedSmsAlert(
            zone = zone,
            gravite = gravite.coerceIn(0f, 1f),
            timestamp = timestamp,
            nonce = nonce,
            message = message,
            signature = signature
        )
    }

    /**
     * Parsed alert fields. gravite is already clamped to 0..1 and signature is lowercased to match
     * the lowercase hex from computeSignature.
     */
    internal data class ParsedSmsAlert(
        val zone: String,
        val gravite: Float,
        val timestamp: Long,
        val nonce: String,
        val message: String,
        val signature: String
    )

    /**
     * Pipes become slashes, CR and LF become spaces, and whitespace runs collapse to a single
     * space. For example "a|b\n  c" becomes "a/b c".
     */
    private fun sanitizeSmsFragment(value: String): String {
        return value
            .replace("|", "/")
            .replace("\n", " ")
            .replace("\r", " ")
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .trim()
    }

    private fun normalizeForSignature(value: String): String {
        // Normalise les caracteres tordus du canal SMS avant calcul HMAC.
        val normalized = Normalizer.normalize(value, Normalizer.Form.NFKC)
        return sanitizeSmsFragment(normalized)
    }

    /**
     * Signs "zone|gravite|timestamp|nonce|message" with the UTF-8 secret and returns the lowercase
     * hex digest cut to SIGNATURE_HEX_LENGTH.
     */
    private fun computeSignature(
        zone: String,
        gravite: Float,
        timestamp: Long,
        nonce: String,
        message: String,
        secret: String
    ): String {
        // Gravite is formatted with one decimal in US locale so the signed text never uses a
        // comma. Java's HALF_UP rounding turns 0.75 into "0.8".
        val graviteStr = String.format(Locale.US, "%.1f", gravite)
        val raw = "$zone|$graviteStr|$timestamp|$nonce|$message"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val digest = mac.doFinal(raw.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { byte -> "%02x".format(byte) }.take(SIGNATURE_HEX_LENGTH)
    }

    /**
     * The match is case-insensitive after leading whitespace, and one "-" or ":" separator after
     * the notice is removed. A body without the notice is returned unchanged.
     */
    private fun stripTwilioTrialPrefix(body: String): String {
        // Nettoie le prefixe automatique de Twilio trial:
        // "Sent from your Twilio trial account - [AGRI-227]|..."
        val trimmed = body.trimStart()
        val lower = trimmed.lowercase(Locale.ROOT)
        val prefix = "sent from your twilio trial account"
        if (!lower.startsWith(prefix)) return body

        var cursor = trimmed.substring(prefix.length).trimStart()
        if (cursor.startsWith("-") || cursor.startsWith(":")) {
            cursor = cursor.substring(1).trimStart()
        }
        return cursor
    }

    /**
     * Applied to the whole body, including the message text, and before signature checks.
     */
    private fun normalizeCorruptedGsm(body: String): String {
        // Remplace les caracteres mal decodes par les separateurs attendus.
        return body
            .replace('Ä', '[')
            .replace('Ñ', ']')
            .replace('ö', '|')
    }

    /**
     * The absolute difference also accepts timestamps up to 600 s in the future. With now = 5000
     * and timestamp 4300 the gap is 700, so the SMS is rejected.
     */
    private fun isTimestampFresh(timestampSeconds: Long): Boolean {
        val nowSeconds = System.currentTimeMillis() / 1000L
        return abs(nowSeconds - timestampSeconds) <= MAX_CLOCK_SKEW_SECONDS
    }

    private fun isValidSignature(parsed: ParsedSmsAlert): Boolean {
        val secret = BuildConfig.SMS_ALERT_SECRET.trim()
        // Without a configured secret every marked SMS is rejected.
        if (secret.isBlank()) {
            Log.w(TAG, "SMS_ALERT_SECRET non configure cote mobile")
            return false
        }

        // Tries the raw, sanitized and NFKC-normalized forms of zone and message. The linked set
        // drops identical pairs, so at most three HMACs are computed, and any single match accepts
        // the SMS.
        val candidates = linkedSetOf(
            parsed.zone to parsed.message,
            sanitizeSmsFragment(parsed.zone) to sanitizeSmsFragment(parsed.message),
            normalizeForSignature(parsed.zone) to normalizeForSignature(parsed.message)
        )

        return candidates.any { (zone, message) ->
            val expected = computeSignature(
                zone = zone,
                gravite = parsed.gravite,
                timestamp = parsed.timestamp,
                nonce = parsed.nonce,
                message = message,
                secret = secret
            )
            // Compares the expected and received hex as UTF-8 byte arrays. Different lengths never
            // match.
            MessageDigest.isEqual(
                expected.toByteArray(Charsets.UTF_8),
                parsed.signature.toByteArray(Charsets.UTF_8)
            )
        }
    }

    private fun showSystemNotification(context: Context, title: String, body: String) {
        ensureChannel(context)

        val launchIntent = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Also the request code, so each notification has its own one-shot intent.
        val notificationId = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            launchIntent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        try {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
        } catch (securityError: SecurityException) {
            // Sur Android 13+ sans permission POST_NOTIFICATIONS, on evite le crash.
            Log.w(TAG, "Permission notification non accordee: ${securityError.message}")
        }
    }

    private fun ensureChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once. Later calls return here, and the platform keeps the
        // first importance setting.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return

        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.push_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.push_channel_description)
        }
        manager.createNotificationChannel(channel)
    }

    /**
     * Returns the first 8 hex characters of the SHA-256 of the trimmed secret, or "missing" when
     * the secret is blank.
     */
    private fun secretFingerprint(): String {
        val secret = BuildConfig.SMS_ALERT_SECRET.trim()
        if (secret.isBlank()) return "missing"
        val digest = MessageDigest.getInstance("SHA-256").digest(secret.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { byte -> "%02x".format(byte) }.take(8)
    }

    // Journalisation de debug desactivee.
    private fun logDebug(message: String) {
    }
}
