/*
 * Maps each preferences snapshot to the stored model version string and passes it downstream,
 * which receives null when the key is absent.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ModelVersionCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        downstream.emit(preferences[SessionPreferences.MODEL_VERSION_KEY])
    }
}
