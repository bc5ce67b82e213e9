/*
 * Maps each preferences snapshot to its expert catalog last-sync timestamp and forwards it
 * downstream.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class ExpertCatalogLastSyncAtCollector(
    private val downstream: FlowCollector<Long?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Emits null when the key is absent.
        downstream.emit(value[SessionPreferences.EXPERT_CATALOG_LAST_SYNC_AT_KEY])
    }
}
