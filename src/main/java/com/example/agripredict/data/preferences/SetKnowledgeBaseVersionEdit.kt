/*
 * Writes a knowledge base version under a key chosen by the caller, who also passes the language
 * code already normalized.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun applySetKnowledgeBaseVersion(preferences: MutablePreferences, dynamicKey: Preferences.Key<String>, version: String, normalizedLanguage: String) {
    preferences[dynamicKey] = version
    // French also updates the language-independent version key
    if (normalizedLanguage == "fr") {
        // Runs only on an exact "fr" match, so "FR" or "fr-FR" would skip it.
        preferences[SessionPreferences.KNOWLEDGE_BASE_VERSION_KEY] = version
    }
}
