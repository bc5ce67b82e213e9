/*
 * Turns a Preferences flow into a flow of the updates download ETag. Each collect subscribes
 * upstream through UpdatesDownloadEtagCollector, and repeated values are not dropped.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UpdatesDownloadEtagFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(UpdatesDownloadEtagCollector(collector))
    }
}
