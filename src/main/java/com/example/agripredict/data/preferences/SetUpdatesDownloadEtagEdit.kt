/*
 * Builds an edit block that writes the given ETag under the update-download key.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

private fun setUpdatesDownloadEtagEdit(etag: String): suspend (MutablePreferences) -> Unit = {
    it[SessionPreferences.UPDATES_DOWNLOAD_ETAG_KEY] = etag
}
