/*
 * Removes every entry from the given mutable preferences, not just session keys.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearSessionPreferences(preferences: MutablePreferences) {
    preferences.clear()
}
