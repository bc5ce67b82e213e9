/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is saved in session
 * preferences and is then sent to the backend when the device may sync. An incoming message
 * becomes a local alert row and a system notification. Both paths reach the app container by
 * casting applicationContext to AgriPredictApplication. Database and network work runs on new IO
 * coroutines whose failures are only logged, while the notification is posted at once without
 * waiting for the insert.
 */
package com.example.agripredict.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.agripredict.AgriPredictApplication
import com.example.agripredict.MainActivity
import com.example.agripredict.R
import com.example.agripredict.data.local.entity.AlerteEntity
import com.example.agripredict.data.remote.dto.push.RegisterPushTokenRequest
import com.example.agripredict.sync.SyncStatus
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FcmPushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i(TAG, "Nouveau token FCM reçu")
        // The token is stored before the backend call, so it stays saved locally even when the
        // sync returns early or throws.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val container = (applicationContext as AgriPredictApplication).container
                container.sessionPreferences.setFcmToken(token)
                syncFcmTokenToBackend(token)
            }.onFailure { t ->
                Log.e(TAG, "Erreur sync token FCM: ${t.message}", t)
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // The data payload wins over the notification payload, which wins over the string
        // resource.
        val title = remoteMessage.data["title"] ?: remoteMessage.notification?.title ?: getString(R.string.push_default_title)
        // The body also tries the data key "message" before the fallback resource.
        val body = remoteMessage.data["body"]
            ?: remoteMessage.notification?.body
            ?: remoteMessage.data["message"]
            ?: getString(R.string.push_fallback_body)
        // A missing zone is stored as an empty string, not null.
        val zoneId = remoteMessage.data["zone"].orEmpty()
        // A missing or unparsable value such as "high" gives 0.50; "0.8" gives 0.8f.
        val minGravite = remoteMessage.data["minGravite"]?.toFloatOrNull() ?: 0.50f
        val campaignId = remoteMessage.data["campaignId"]

        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val container = (applicationContext as AgriPredictApplication).container
                val alerteDao = container.alerteDao
                // When FCM supplies no messageId, a random UUID is used as the row id, so such
                // messages never share an id.
                alerteDao.insert(
                    AlerteEntity(
                        id = remoteMessage.messageId ?: UUID.randomUUID().toString(),
                        message = body,
                        zone = zoneId,
                        gravite = minGravite,
                        dateEmission = System.currentTimeMillis(),
                        dateExpiration = null,
                        maladieId = null,
                        syncStatus = SyncStatus.SYNCED,
                        isPushNotification = true,
                        isSmsAlert = false,
                        campaignId = campaignId,
                        isRead = false
                    )
                )
            }.onFailure { t ->
                Log.e(TAG, "Erreur insertion alerte push locale: ${t.message}", t)
            }
        }

        // This runs on the calling thread while the insert is still pending, so the notification
        // appears even if storing the alert fails.
        showSystemNotification(title, body)
    }

    private suspend fun syncFcmTokenToBackend(token: String) {
        val container = (applicationContext as AgriPredictApplication).container
        // With no status row, sync not allowed, or a null or blank cloudUuid, the call ends
        // silently. The token then exists only in preferences. cloudUuid is only checked, while
        // deviceUuid is what gets sent.
        val deviceStatus = container.database.syncStatusDao().get() ?: return
        val cloudUuid = deviceStatus.cloudUuid
        if (!deviceStatus.canSyncToCloud || cloudUuid.isNullOrBlank()) {
            return
        }
        runCatching {
            val registered = container.syncRepository.registerPushToken(
                RegisterPushTokenRequest(
                    deviceId = deviceStatus.deviceUuid,
                    fcmToken = token,
                    platform = "android"
                )
            )
            // A false result and a thrown error are both only logged. The last-sync time changes
            // only on success.
            if (!registered) {
                Log.w(TAG, "Token FCM non synchronisé: backend indisponible ou compte non vérifié")
            } else {
                container.sessionPreferences.setLastFcmTokenSyncAt(System.currentTimeMillis())
            }
        }.onFailure { t ->
            Log.w(TAG, "Token FCM non synchronisé au backend: ${t.message}")
        }
    }

    private fun showSystemNotification(title: String, body: String) {
        ensureChannel()
        // CLEAR_TOP reuses an existing MainActivity in the task and closes activities above it.
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // The id is the current time in milliseconds modulo Int.MAX_VALUE, so each push gets its
        // own notification instead of replacing the last one. Two pushes in the same millisecond
        // share an id, and the second replaces the first. It is also the request code, so each
        // notification has its own one-shot intent, which tapping another does not cancel.
        val notificationId = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        // Android 12 and later require an explicit mutability flag, which is why FLAG_IMMUTABLE is
        // set.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            launchIntent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Without the notification permission, notify throws SecurityException. Catching it keeps
        // the service from crashing.
        try {
            NotificationManagerCompat.from(this).notify(notificationId, notification)
        } catch (se: SecurityException) {
            Log.w(TAG, "Permission notifications non accordée: ${se.message}")
        }
    }

    private fun ensureChannel() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Because of this early return, an existing channel keeps the name, description and
        // importance it was created with.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = getString(R.string.push_channel_description)
            }
        )
    }

    companion object {
        /**
         * The builder and the channel must use this same id, or the notification has no valid
         * channel.
         */
        private const val CHANNEL_ID = "agripredict_alerts"
        private const val TAG = "FcmPushService"
    }
}
