/*
 * Cold flow of PushSettings: each collect starts a new upstream preferences collection through a
 * fresh PushSettingsCollector, so every snapshot yields one settings value.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PushSettingsFlow(private val upstream: Flow<Preferences>) : Flow<SessionPreferences.PushSettings> {
    override suspend fun collect(collector: FlowCollector<SessionPreferences.PushSettings>) {
        upstream.collect(PushSettingsCollector(collector))
    }
}
