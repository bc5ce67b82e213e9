/*
 * Cold Flow<Int>: each collect hands defaultMinutes to a new SyncIntervalMinutesCollector, so each
 * subscriber reads the interval straight from the upstream preferences.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncIntervalMinutesFlow(
    private val upstream: Flow<Preferences>,
    private val defaultMinutes: Int,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SyncIntervalMinutesCollector(collector, defaultMinutes))
    }
}
