/*
 * Saves the FCM token string in a DataStore edit, replacing any stored token.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun applySetFcmToken(preferences: MutablePreferences, token: String) {
    preferences[SessionPreferences.FCM_TOKEN_KEY] = token
}
