/*
 * Forwards the stored sync interval from each preferences snapshot, using the constructor's
 * defaultMinutes when the key is missing, so downstream always receives a non-null Int.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SyncIntervalMinutesCollector(
    private val downstream: FlowCollector<Int>,
    private val defaultMinutes: Int,
) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        downstream.emit(preferences[SessionPreferences.SYNC_INTERVAL_MINUTES_KEY] ?: defaultMinutes)
    }
}
