/*
 * Maps a stream of session preferences to the stored user id, giving an empty string when it is
 * absent.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private fun Flow<Preferences>.userId(): Flow<String> =
    map { it[SessionPreferences.USER_ID_KEY] ?: "" }
