/*
 * Resolves each preferences snapshot to the knowledge base version stored under a caller-supplied
 * per-language key.
 */
package com.example.agripredict.data.preferences

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class KnowledgeBaseVersionCollector(
    private val downstream: FlowCollector<String?>,
    private val dynamicKey: Preferences.Key<String>,
    private val normalizedLanguage: String
) : FlowCollector<Preferences> {
    /**
     * For "en" with dynamicKey unset, null is emitted even if the neutral key holds a value.
     */
    override suspend fun emit(value: Preferences) {
        // The language-neutral key is only a fallback for French.
        downstream.emit(
            value[dynamicKey]
                ?: value[SessionPreferences.KNOWLEDGE_BASE_VERSION_KEY].takeIf { normalizedLanguage == "fr" }
        )
    }
}
