/*
 * Builds an edit block that stores the given minutes under the sync interval key, with no
 * clamping.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

private fun setSyncIntervalMinutesEdit(safeMinutes: Int): suspend (MutablePreferences) -> Unit = {
    it[SessionPreferences.SYNC_INTERVAL_MINUTES_KEY] = safeMinutes
}
