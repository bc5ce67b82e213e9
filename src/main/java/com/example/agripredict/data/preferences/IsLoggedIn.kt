/*
 * Maps a stream of session preferences to the logged-in flag, giving false when the key is absent.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun Flow<Preferences>.isLoggedIn(): Flow<Boolean> =
    map { it[SessionPreferences.IS_LOGGED_IN_KEY] ?: false }
