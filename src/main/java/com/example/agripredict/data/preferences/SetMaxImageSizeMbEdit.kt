/*
 * Stores the maximum image size in megabytes, clamped to 1..20, so 0 is stored as 1 and 50 as 20.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal fun applySetMaxImageSizeMb(preferences: MutablePreferences, maxImageSizeMb: Int) {
    preferences[SessionPreferences.MAX_IMAGE_SIZE_MB_KEY] = maxImageSizeMb.coerceIn(1, 20)
}
