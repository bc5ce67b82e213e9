package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class UpdatesDownloadEtagCollector<T>(private val collector: FlowCollector<String?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any upstream value that is not Preferences throws ClassCastException here.
        val prefs = value as Preferences
        collector.emit(prefs[SessionPreferences.UPDATES_DOWNLOAD_ETAG_KEY])
    }
}
