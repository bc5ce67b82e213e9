/*
 * Exposes the last FCM token sync timestamp as a flow by collecting upstream preferences through
 * LastFcmTokenSyncAtCollector on each collection.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastFcmTokenSyncAtFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(LastFcmTokenSyncAtCollector(collector))
    }
}
