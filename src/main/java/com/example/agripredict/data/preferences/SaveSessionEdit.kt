/*
 * Records a logged-in session in a DataStore edit by storing the user id and name and setting the
 * logged-in flag to true.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun applySaveSession(preferences: MutablePreferences, userId: String, userName: String) {
    preferences[SessionPreferences.USER_ID_KEY] = userId
    preferences[SessionPreferences.USER_NAME_KEY] = userName
    preferences[SessionPreferences.IS_LOGGED_IN_KEY] = true
}
