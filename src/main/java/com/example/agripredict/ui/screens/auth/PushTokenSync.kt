/*
 * Sends the device's FCM push token to the cloud once the cloud link is ready. It reads the stored
 * sync status and stops unless cloud sync is allowed and a cloud UUID exists. It then uses the
 * token saved in session preferences if there is one. Otherwise it asks Firebase for a token
 * asynchronously, saves it, and passes it with the device UUID to the view model's
 * syncPushTokenValue.
 */
package com.example.agripredict.ui.screens.auth

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.example.agripredict.di.AppContainer
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch

suspend fun syncPushTokenAfterCloudLink(container: AppContainer, model: AuthViewModel) {
    val syncStatus = container.database.syncStatusDao().get()
    // A missing row, disabled sync or blank cloud UUID all stop here, so no token is sent before
    // the cloud link exists.
    if (syncStatus == null || !syncStatus.canSyncToCloud || syncStatus.cloudUuid.isNullOrBlank()) {
        Log.w("AuthViewModel", "Sync token FCM ignorée: statut cloud non prêt")
        return
    }

    val storedToken = container.sessionPreferences.getFcmToken()
    if (!storedToken.isNullOrBlank()) {
        model.syncPushTokenValue(container, syncStatus.deviceUuid, storedToken)
        return
    }

    // No stored token yet: fetch it from Firebase, persist it, then sync it
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
        if (!task.isSuccessful) {
            Log.w("AuthViewModel", "Impossible de récupérer le token FCM après OTP", task.exception)
            return@addOnCompleteListener
        }

        // A null result becomes blank and is dropped by the check below.
        val token = task.result?.trim().orEmpty()
        if (token.isBlank()) {
            Log.w("AuthViewModel", "Token FCM vide après OTP")
            return@addOnCompleteListener
        }

        // The listener runs after this suspend function has already returned, so saving and
        // syncing are launched in the view model's scope.
        model.viewModelScope.launch {
            container.sessionPreferences.setFcmToken(token)
            model.syncPushTokenValue(container, syncStatus.deviceUuid, token)
        }
    }
}
