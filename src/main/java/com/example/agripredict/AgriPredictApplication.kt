/*
 * Creates the app-wide dependency container at process start, then fetches the current Firebase
 * Cloud Messaging token without blocking startup. A usable token is stored in session preferences.
 * It is also sent to the backend when the local sync status allows cloud sync and has a cloud
 * UUID, and the sync time is recorded on success. Failures at each stage are logged rather than
 * thrown.
 */
package com.example.agripredict

import android.app.Application
import android.util.Log
import com.example.agripredict.data.remote.dto.push.RegisterPushTokenRequest
import com.example.agripredict.di.AppContainer
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgriPredictApplication : Application() {

    companion object {
        private const val TAG = "AgriPredictApp"
    }

    /**
     * Assigned only in onCreate, so reading it before Application.onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        // Must be assigned before the token listener is registered, because the listener's
        // coroutine reads the container.
        container = AppContainer(this)
        // This runCatching only catches synchronous failures of getInstance or the token request;
        // errors raised later inside the listener's coroutine are caught by the inner runCatching.
        runCatching {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(TAG, "Impossible de récupérer le token FCM initial", task.exception)
                        return@addOnCompleteListener
                    }
                    // A null result becomes an empty string, which the blank check below then
                    // discards.
                    val token = task.result.orEmpty()
                    if (token.isBlank()) return@addOnCompleteListener
                    // Enregistre le token localement, puis côté cloud si l'appareil y est déjà lié
                    CoroutineScope(Dispatchers.IO).launch {
                        runCatching {
                            container.sessionPreferences.setFcmToken(token)
                            val localStatus = container.database.syncStatusDao().get()
                            // Both conditions are needed; a missing status row, a false flag or a
                            // blank cloudUuid leaves only the local copy of the token.
                            if (
                                localStatus?.canSyncToCloud == true &&
                                !localStatus.cloudUuid.isNullOrBlank()
                            ) {
                                val synced = container.syncRepository.registerPushToken(
                                    payload = RegisterPushTokenRequest(
                                        deviceId = localStatus.deviceUuid,
                                        fcmToken = token,
                                        platform = "android"
                                    )
                                )
                                // When synced is false the previous last-sync timestamp is kept.
                                if (synced) {
                                    container.sessionPreferences.setLastFcmTokenSyncAt(
                                        System.currentTimeMillis()
                                    )
                                }
                            }
                        }.onFailure { e ->
                            Log.w(TAG, "Pré-enregistrement FCM échoué: ${e.message}")
                        }
                    }
                }
        }.onFailure { e ->
            Log.w(TAG, "Firebase Messaging indisponible au démarrage: ${e.message}")
        }
        Log.i(TAG, "AgriPredictApplication initialisée (sync non démarrée - attente connexion)")
    }
}
