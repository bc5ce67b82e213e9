/*
 * Maps each preferences snapshot to the stored max image size value and passes it downstream,
 * which receives null when the key is absent.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class MaxImageSizeMbCollector(private val downstream: FlowCollector<Int?>) : FlowCollector<Preferences> {
    override suspend fun emit(preferences: Preferences) {
        downstream.emit(preferences[SessionPreferences.MAX_IMAGE_SIZE_MB_KEY])
    }
}
