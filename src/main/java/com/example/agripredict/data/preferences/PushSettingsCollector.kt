/*
 * Turns each preferences snapshot into one PushSettings value built from the enabled flag, the
 * minimum severity and a comma-separated zone list, with defaults filled in for absent keys.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PushSettingsCollector(
    private val downstream: FlowCollector<SessionPreferences.PushSettings>
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        val csv = preferences[SessionPreferences.PUSH_ZONES_CSV_KEY] ?: ""
        // Example: " a, ,b" splits to [" a", " ", "b"], then trim and filter leave [a, b]; a
        // missing key gives [""] after the split, which filters to an empty list.
        val zones = csv.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // Defaults: push enabled, no minimum severity
        downstream.emit(
            SessionPreferences.PushSettings(
                preferences[SessionPreferences.PUSH_ENABLED_KEY] ?: true,
                preferences[SessionPreferences.PUSH_MIN_GRAVITE_KEY] ?: 0f,
                zones,
            )
        )
    }
}
