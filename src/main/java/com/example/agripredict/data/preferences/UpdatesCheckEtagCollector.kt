/*
 * Passes the stored updates-check etag from each preferences snapshot downstream, or null when no
 * value has been saved under that key.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UpdatesCheckEtagCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        downstream.emit(preferences[SessionPreferences.UPDATES_CHECK_ETAG_KEY])
    }
}
