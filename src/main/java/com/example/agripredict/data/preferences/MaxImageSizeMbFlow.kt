/*
 * Cold Flow<Int?>: each collect starts a new upstream preferences collection and wraps the
 * caller's collector in a fresh MaxImageSizeMbCollector.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MaxImageSizeMbFlow(private val upstream: Flow<Preferences>) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        upstream.collect(MaxImageSizeMbCollector(collector))
    }
}
