/*
 * Wraps a downstream collector and forwards only the updates download ETag from each Preferences
 * snapshot, or null when that key is unset.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UpdatesDownloadEtagCollector(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SessionPreferences.UPDATES_DOWNLOAD_ETAG_KEY])
    }
}
