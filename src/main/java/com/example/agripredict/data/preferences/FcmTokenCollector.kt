/*
 * Maps each preferences snapshot to its stored FCM token, forwarding null downstream when no token
 * is saved.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class FcmTokenCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SessionPreferences.FCM_TOKEN_KEY])
    }
}
