/*
 * Cold Flow<String?>: each collect starts a new upstream preferences collection and wraps the
 * caller's collector in a fresh ModelVersionCollector.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ModelVersionFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ModelVersionCollector(collector))
    }
}
