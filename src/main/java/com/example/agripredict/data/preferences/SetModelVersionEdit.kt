/*
 * Stores a model version and its checksum in the same MutablePreferences, so one edit updates both
 * together.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun applySetModelVersion(preferences: MutablePreferences, version: String, checksum: String) {
    preferences[SessionPreferences.MODEL_VERSION_KEY] = version
    preferences[SessionPreferences.MODEL_CHECKSUM_KEY] = checksum
}
