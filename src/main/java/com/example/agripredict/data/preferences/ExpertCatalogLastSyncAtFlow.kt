/*
 * Exposes the expert catalog last-sync timestamp as a flow by wrapping the upstream preferences
 * flow with ExpertCatalogLastSyncAtCollector, so each snapshot yields one value.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExpertCatalogLastSyncAtFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        upstream.collect(ExpertCatalogLastSyncAtCollector(collector))
    }
}
