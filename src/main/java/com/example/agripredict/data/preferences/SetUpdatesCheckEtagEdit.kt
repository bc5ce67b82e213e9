/*
 * Builds an edit block that writes the given ETag under the update-check key.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

private fun setUpdatesCheckEtagEdit(etag: String): suspend (MutablePreferences) -> Unit = {
    it[SessionPreferences.UPDATES_CHECK_ETAG_KEY] = etag
}
