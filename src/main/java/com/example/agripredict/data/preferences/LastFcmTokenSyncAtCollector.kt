/*
 * Maps each preferences snapshot to the timestamp of the last FCM token sync, emitting null when
 * it was never stored.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class LastFcmTokenSyncAtCollector(
    private val downstream: FlowCollector<Long?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SessionPreferences.LAST_FCM_TOKEN_SYNC_AT_KEY])
    }
}
