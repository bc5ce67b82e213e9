/*
 * Copies push settings into a DataStore edit. The caller passes the zone list already joined into
 * one CSV string.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun applySetPushSettings(preferences: MutablePreferences, settings: SessionPreferences.PushSettings, zonesCsv: String) {
    preferences[SessionPreferences.PUSH_ENABLED_KEY] = settings.notificationsEnabled
    // The value is clamped to 0..1, so 1.5 is stored as 1.0.
    preferences[SessionPreferences.PUSH_MIN_GRAVITE_KEY] = settings.minGravite.coerceIn(0.0f, 1.0f)
    preferences[SessionPreferences.PUSH_ZONES_CSV_KEY] = zonesCsv
}
