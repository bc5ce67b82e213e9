package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every collect starts a new upstream collection of preferences.
 * Cold flow: every collect subscribes to upstream anew with a fresh wrapper.
 */
class UpdatesCheckEtagFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(UpdatesCheckEtagCollector(collector))
    }
}
