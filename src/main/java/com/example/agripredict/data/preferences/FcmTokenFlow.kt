/*
 * Presents the stored FCM token as a cold flow: collecting it collects upstream preferences
 * through FcmTokenCollector, one emission per snapshot.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FcmTokenFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(FcmTokenCollector(collector))
    }
}
