/*
 * Records when the FCM token was last synced, overwriting the previous timestamp in the DataStore
 * edit.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun applySetLastFcmTokenSyncAt(preferences: MutablePreferences, timestamp: Long) {
    preferences[SessionPreferences.LAST_FCM_TOKEN_SYNC_AT_KEY] = timestamp
}
