/*
 * Stores the timestamp of the latest expert catalog sync in a DataStore edit, overwriting any
 * earlier value.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun applySetExpertCatalogLastSyncAt(preferences: MutablePreferences, timestamp: Long) {
    preferences[SessionPreferences.EXPERT_CATALOG_LAST_SYNC_AT_KEY] = timestamp
}
